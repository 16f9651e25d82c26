package com.syvevel.loadkaro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Starts the stand-in server on the port that surefire's proxy setting names, with the shipped
 * data file, for every test; a test may change {@link #data} before the app asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final int PORT = 18089;
    JSONObject data;
    StandInServer server;

    @Before
    public void startServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin-data.json")), StandardCharsets.UTF_8));
        server = new StandInServer(PORT, data);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    /** Clicks the view and runs what the click posted, as a dialog button's handler. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, while background tasks reach the server, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("condition not met in time");
    }
}
