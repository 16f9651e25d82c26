/*
 * Checks where SplashScreen sends the user: to Login before the prefs hold a session or when both
 * session ids are empty, to DriverList once Pickupfrid and Pickupboyid hold values, and to the
 * home screen on back.
 */
package com.syvevel.loadkaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SplashScreenTest extends AppTest {

    static Intent routeAfterSplash() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Starts the splash from the package's launch intent, so it is opened the way the launcher
        // opens it.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        // Idling the main looper for 3000 ms runs any navigation the splash posts with a delay of
        // up to that long before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launcherOpensLoginWithoutSessionAndDriverListWithOne() {
        assertEquals(Login.class.getName(), routeAfterSplash().getComponent().getClassName());

        // Empty strings for both ids still route to Login.
        prefs().edit().putString("Pickupfrid", "").putString("Pickupboyid", "").commit();
        assertEquals(Login.class.getName(), routeAfterSplash().getComponent().getClassName());

        prefs().edit().putString("Pickupfrid", "7").putString("Pickupboyid", "none").commit();
        assertEquals(DriverList.class.getName(), routeAfterSplash().getComponent().getClassName());
    }

    @Test
    public void backOpensTheHomeScreen() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        splash.onBackPressed();
        assertTrue(shadowOf(splash).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
