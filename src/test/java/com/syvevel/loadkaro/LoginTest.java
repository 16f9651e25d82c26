/*
 * Tests the Login screen against the test server. Valid credentials show a welcome dialog with the
 * user's name, and after a delay they save the session keys and open DriverList; a saved session
 * goes straight there. The class also covers blank-field errors, a wrong password, an offline
 * submit, the GPS dialog and snackbar, and location updates being removed on destroy. It further
 * covers a first launch where the location permission arrives later, and the update prompt that
 * appears when the server's version is newer.
 */
package com.syvevel.loadkaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class LoginTest extends AppTest {

    /**
     * Granting both location permissions before setup lets Login register for location updates and
     * wire up its button at once; the first-launch test shows the button has no listener without
     * them.
     */
    private Login openLogin() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    /**
     * Fills both fields and clicks login; any request runs in the background, so callers wait for
     * its result.
     */
    private static void submit(Login login, String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    /**
     * Scans every dialog shown so far for one holding the update button, which only the version
     * prompt is expected to have.
     */
    private static boolean updateDialogShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.update) != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rightCredentialsWelcomeSaveTheSessionAndOpenDriverList() throws Exception {
        Login login = openLogin();
        submit(login, "9876543210", "ravi@123");
        // The welcome is a SweetAlertDialog, whose content text carries the name from the reply.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertEquals("Ravi Kumar", ((TextView) welcome.findViewById(R.id.content_text)).getText().toString());
        // The server's version equals the app's, so no update prompt came before the login.
        assertFalse(updateDialogShown());

        // The session keys and the DriverList start are only checked after the looper has advanced
        // two seconds, past the welcome's delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("7", prefs().getString("Pickupfrid", null));
        assertEquals("Ravi Kumar", prefs().getString("Pickupname", null));
        assertEquals("9876543210", prefs().getString("Pickupemail", null));
        assertEquals("driver", prefs().getString("Pickupgender", null));
        // An empty pincode is expected to be saved as an empty string, not left unset.
        assertEquals("", prefs().getString("Pickuppincode", null));
        assertEquals(DriverList.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // One welcome, and so one DriverList, however many fields the reply's user has.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof SweetAlertDialog).count());
    }

    @Test
    public void loginDestroyedStopsItsLocationUpdates() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The shadow location manager keeps every registered listener, so its list shows whether
        // Login unregistered on destroy.
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        login.destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationGrantedOnTheFirstLaunchSetsUpLoginOnTheSameScreen() throws Exception {
        Login login = Robolectric.buildActivity(Login.class, SplashScreenTest.routeAfterSplash()).setup().get();
        // Built with the intent that follows the splash screen and with no permission granted,
        // Login leaves the button without a listener.
        assertFalse(login.findViewById(R.id.login).hasOnClickListeners());

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is delivered to the same instance, so the test checks that login works on this
        // screen without recreating the activity.
        login.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        submit(login, "9876543210", "ravi@123");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals("Ravi Kumar", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(DriverList.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInUserGoesStraightToDriverList() {
        // A saved Pickupfrid is enough for setup to start DriverList with no login.
        prefs().edit().putString("Pickupfrid", "7").commit();
        Login login = openLogin();
        assertEquals(DriverList.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsReported() throws Exception {
        Login login = openLogin();
        submit(login, "9876543210", "wrong");
        waitFor(() -> "Username & Password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        // The default comes back, so a failed login never wrote Pickupfrid.
        assertTrue(prefs().getString("Pickupfrid", "none").equals("none"));
    }

    @Test
    public void blankFieldsGetTheirErrors() {
        Login login = openLogin();
        EditText username = login.findViewById(R.id.username);
        EditText password = login.findViewById(R.id.password);
        // A username of one space still gets the empty error.
        submit(login, " ", "");
        assertEquals("Username Should Not be Empty", username.getError().toString());
        assertEquals("Password Should Not be Empty", password.getError().toString());

        // The errors are cleared by hand between submits, so each check sees only what that submit
        // set.
        username.setError(null);
        password.setError(null);
        submit(login, "9876543210", "");
        assertNull(username.getError());
        assertEquals("Password Should Not be Empty", password.getError().toString());

        password.setError(null);
        submit(login, "", "ravi@123");
        assertEquals("Username Should Not be Empty", username.getError().toString());
        assertNull(password.getError());
        // Blank fields stop the submit before any toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineLoginShowsNoNetworkOrTheGpsDialogOnceGpsWasRefused() {
        Login login = openLogin();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network removed, the submit fails the connectivity check and shows a
        // toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit(login, "9876543210", "ravi@123");
        assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());

        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Turning the GPS provider off and idling lets Login show its enable-GPS dialog, which the
        // negative button then refuses.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        submit(login, "9876543210", "ravi@123");
        // Once GPS has been refused, a further offline submit shows the Activate GPS dialog
        // instead of the toast.
        assertEquals("Activate GPS", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void newerServerVersionOffersTheStorePageOrCloses() throws Exception {
        // A version above the app's own makes the server's reply bring up the update prompt as
        // soon as Login opens.
        data.put("version", "4");
        Login login = openLogin();
        waitFor(LoginTest::updateDialogShown);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The update button dismisses the prompt and starts a view intent for the store page.
        prompt.findViewById(R.id.update).performClick();
        assertFalse(prompt.isShowing());
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.syvevel.locationapi", store.getDataString());

        // Resetting the shown dialogs lets the second Login's prompt be found without the first
        // one's getting in the way.
        ShadowDialog.reset();
        openLogin();
        waitFor(LoginTest::updateDialogShown);
        prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.cancel).performClick();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void gpsTurnedOffAsksToEnableIt() {
        prefs().edit().putString("Pickupfrid", "7").commit();
        Login login = openLogin();
        // Consumes the DriverList start that the saved session triggers, so the next reads see
        // only the GPS actions.
        shadowOf(login).getNextStartedActivity();

        // Calling the listener method directly simulates the provider being switched off.
        login.onProviderDisabled(LocationManager.GPS_PROVIDER);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your GPS seems to be disabled, do you want to enable it?", shadowOf(ask).getMessage().toString());
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        // Accepting the dialog clears Pickupfrid to an empty string, which ends the session.
        assertEquals("", prefs().getString("Pickupfrid", null));
        // The latest start comes first: the settings screen over a fresh Login.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
        assertEquals(Login.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        prefs().edit().putString("Pickupfrid", "7").commit();
        login.onProviderDisabled(LocationManager.GPS_PROVIDER);
        // Refusing instead shows a snackbar whose action repeats the positive button's work: it
        // clears the session and opens the settings over a fresh Login.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        TextView snackbar = login.findViewById(R.id.snackbar_text);
        assertEquals("Please turn on GPS!", snackbar.getText().toString());
        click(login.findViewById(R.id.snackbar_action));
        assertEquals("", prefs().getString("Pickupfrid", null));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
        assertEquals(Login.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
