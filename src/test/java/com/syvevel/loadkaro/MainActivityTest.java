/*
 * Tests the trip screen, MainActivity, against the test server, which also receives the image
 * uploads. A trip opens with its route's pickup and drop, and a camera or gallery photo is
 * previewed, uploaded and reveals Start. Start records the trip with its start km and photo and
 * fills the stops, and each stop's button reports that stop once. End Trip asks for confirmation
 * and then needs a new photo and the end km before Get Fare shows the distance and fare. The class
 * also covers the offline dialog, retry, the map button and the image path helpers.
 */
package com.syvevel.loadkaro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

public class MainActivityTest extends AppTest {
    /**
     * Uploads are pointed at this server, so their bytes can be read back from server.images by
     * the path after this prefix.
     */
    private static final String IMAGE_HOST = "http://127.0.0.1:" + PORT;
    /**
     * Set by openTripOffline to restore the network it removed.
     */
    private Runnable online;

    /** Opens the trip screen as a DriverList row does, and waits for its route. */
    private MainActivity openTrip() throws Exception {
        // Session keys as a logged-in driver would have them, followed by the extras that
        // DriverList puts on a tapped row.
        prefs().edit().putString("Pickupfrid", "7").putString("Pickupname", "Ravi Kumar").commit();
        Intent intent = new Intent(app(), MainActivity.class).putExtra("csc_id", "31").putExtra("today", DriverListTest.TODAY);
        MainActivity trip = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Set right after setup and before any photo is taken, so every upload in the test goes to
        // the test server.
        trip.cloudinary.config.uploadPrefix = IMAGE_HOST;
        // The route loads in the background; once its pickup shows, the screen is ready.
        waitFor(() -> text(trip, R.id.pickup).equals("Madurai"));
        return trip;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A blank JPEG 60 pixels high; different widths encode to different bytes, which tells the
     * start photo from the end photo.
     */
    private static byte[] jpeg(int width) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Takes a photo through the chooser's camera option; the camera writes the given bytes. */
    private void takePhoto(MainActivity trip, byte[] photo) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registering a camera activity makes the capture intent resolvable, so the chooser's
        // camera option can start it.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // FileProvider keeps each authority's roots for the process; every test has its own
        // storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The url before the shot; the wait below needs a different one, since a second photo
        // replaces the earlier url.
        String before = trip.imgurl;

        trip.findViewById(R.id.takepic).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.camera).performClick();
        // The capture intent carries the content uri where the screen wants the photo, and writing
        // the bytes there does the camera's part.
        Intent capture = shadowOf(trip).getNextStartedActivityForResult().intent;
        try (OutputStream out = app().getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        // A camera that writes to EXTRA_OUTPUT returns RESULT_OK with no data, and the screen then
        // reads the file and uploads it.
        shadowOf(trip).receiveResult(capture, Activity.RESULT_OK, new Intent());
        waitFor(() -> !trip.imgurl.isEmpty() && !trip.imgurl.equals(before));
    }

    /** What the image host holds at the url. */
    private byte[] uploadedImage(String url) {
        // Strips the host prefix to get the path under which the server stored the bytes.
        return server.images.get(url.substring(IMAGE_HOST.length()));
    }

    private JSONObject start(MainActivity trip, String km) throws Exception {
        takePhoto(trip, jpeg(80));
        ((EditText) trip.findViewById(R.id.editText)).setText(km);
        trip.findViewById(R.id.submit).performClick();
        // lastresp becomes 1 once the server accepts the start, and the server keeps that trip
        // under id 1.
        waitFor(() -> trip.lastresp.equals("1"));
        return server.trip("1");
    }

    @Test
    public void routeShowsPickupDropAndThePhotoStep() throws Exception {
        MainActivity trip = openTrip();
        assertEquals("Chennai", text(trip, R.id.drop));
        assertEquals("Enter Start KM", ((EditText) trip.findViewById(R.id.editText)).getHint().toString());
        // Before a photo is taken, only the photo button is offered and Start stays hidden.
        assertEquals(View.VISIBLE, trip.findViewById(R.id.takepic).getVisibility());
        assertEquals(View.GONE, trip.findViewById(R.id.submit).getVisibility());
    }

    @Test
    public void photoIsPreviewedRevealsStartAndIsUploaded() throws Exception {
        MainActivity trip = openTrip();
        byte[] photo = jpeg(80);
        takePhoto(trip, photo);
        assertEquals(View.VISIBLE, trip.findViewById(R.id.imageone).getVisibility());
        assertEquals(View.VISIBLE, trip.findViewById(R.id.submit).getVisibility());
        assertEquals("Start", text(trip, R.id.submit));
        assertArrayEquals(photo, uploadedImage(trip.imgurl));
        // Uploads go through the account's unsigned preset: the app holds no secret.
        assertNull(trip.cloudinary.config.apiSecret);
    }

    @Test
    public void galleryPickIsPreviewedRevealsStartAndIsUploaded() throws Exception {
        MainActivity trip = openTrip();
        // Storage read access is granted first, so the gallery option goes on to the pick intent.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        trip.findViewById(R.id.takepic).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(trip).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picked = new File(app().getFilesDir(), "picked.jpg");
        byte[] photo = jpeg(80);
        Files.write(picked.toPath(), photo);
        // The picked image comes back as a file uri in the result's data.
        shadowOf(trip).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> !trip.imgurl.isEmpty());
        assertEquals(View.VISIBLE, trip.findViewById(R.id.imageone).getVisibility());
        assertEquals("Start", text(trip, R.id.submit));
        assertArrayEquals(photo, uploadedImage(trip.imgurl));
    }

    @Test
    public void startRecordsTheTripAndFillsTheStops() throws Exception {
        MainActivity trip = openTrip();
        JSONObject recorded = start(trip, "1200");
        // vid is the csc_id extra, and start is the pickup that the route gave.
        assertEquals("31", recorded.getString("vid"));
        assertEquals("Madurai", recorded.getString("start"));
        assertEquals("1200", recorded.getString("startkm"));
        assertEquals(trip.imgurl, recorded.getString("simage"));
        assertEquals("End Trip", text(trip, R.id.submit));
        assertEquals("Madurai", text(trip, R.id.m1));
        assertEquals("Dindigul", text(trip, R.id.m2));
        assertEquals("Trichy", text(trip, R.id.m3));
        assertEquals("Chennai", text(trip, R.id.m4));
        // The slots fill with the pickup, the route's via stops and the drop; with four names, the
        // fifth slot stays hidden.
        assertEquals(View.GONE, trip.findViewById(R.id.m5).getVisibility());
    }

    @Test
    public void aRouteWithoutStopsStarts() throws Exception {
        // Removing the via list checks that a route with only a pickup and a drop still starts.
        data.getJSONObject("routes").getJSONObject("31").remove("via");
        MainActivity trip = openTrip();
        start(trip, "1200");
        assertEquals("End Trip", text(trip, R.id.submit));
    }

    @Test
    public void aFailedRouteRequestIsReported() throws Exception {
        server.stop();
        // With no today extra and no server, the route request fails and the screen shows the
        // internet toast.
        Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("csc_id", "31")).setup();
        waitFor(() -> "Oops! Please check your internet connection and try again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void stopsReportReachedAndArrivedOnlyAfterStart() throws Exception {
        MainActivity trip = openTrip();
        trip.findViewById(R.id.dsub).performClick();
        // Before Start, a stop's button only asks for the starting km.
        assertEquals("Enter starting KM", ShadowToast.getTextOfLatestToast());

        JSONObject recorded = start(trip, "1200");
        trip.findViewById(R.id.dsub).performClick();
        assertEquals("Reached", text(trip, R.id.dsub));
        // Each stop report reaches the server's via list in the background, and the first one adds
        // Dindigul.
        waitFor(() -> recorded.optJSONArray("via").length() == 1);
        assertEquals("Dindigul", recorded.getJSONArray("via").getString(0));

        trip.findViewById(R.id.vsub).performClick();
        assertEquals("Arrived", text(trip, R.id.vsub));
        waitFor(() -> recorded.has("end"));
        // The end slot sends end, carrying the drop's name, instead of a via entry.
        assertEquals("Chennai", recorded.getString("end"));

        // A second tap on the end slot sends nothing; the next stop's report comes after it.
        recorded.remove("end");
        trip.findViewById(R.id.vsub).performClick();
        trip.findViewById(R.id.tsub).performClick();
        waitFor(() -> recorded.optJSONArray("via").length() == 2);
        assertFalse(recorded.has("end"));
    }

    @Test
    public void endTripNeedsANewPhotoThenGetFareShowsDistanceAndFare() throws Exception {
        MainActivity trip = openTrip();
        JSONObject recorded = start(trip, "1200");
        trip.findViewById(R.id.submit).performClick();
        // Declining the first End Trip confirmation leaves the trip running.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("End Trip", text(trip, R.id.submit));

        trip.findViewById(R.id.submit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm?", shadowOf(confirm).getTitle().toString());
        // Confirming turns the button to Get Fare, which then needs a fresh photo and the end km.
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Get Fare", text(trip, R.id.submit));

        ((EditText) trip.findViewById(R.id.editText)).setText("1250");
        trip.findViewById(R.id.submit).performClick();
        // Without a new photo since End Trip, Get Fare only shows the Take Picture toast.
        assertEquals("Take Picture", ShadowToast.getTextOfLatestToast());
        assertEquals("Get Fare", text(trip, R.id.submit));

        // A second later, so that the two uploads' times differ.
        Thread.sleep(1000);
        byte[] endPhoto = jpeg(100);
        takePhoto(trip, endPhoto);
        ((EditText) trip.findViewById(R.id.editText)).setText("");
        trip.findViewById(R.id.submit).performClick();
        // An empty km leaves Get Fare in place.
        assertEquals("Get Fare", text(trip, R.id.submit));
        ((EditText) trip.findViewById(R.id.editText)).setText("1250");
        trip.findViewById(R.id.submit).performClick();
        // 1250 minus the start's 1200 gives the 50 shown as the distance; 400 is the fare the
        // screen shows for that distance.
        assertEquals("50", text(trip, R.id.international));
        assertEquals("400", text(trip, R.id.others));
        waitFor(() -> "1250".equals(recorded.optString("endkm")));
        assertEquals(trip.imgurl, recorded.getString("eimage"));
        // The start and end uploads must land at different urls, so the start photo's bytes
        // survive the second upload.
        assertNotEquals(recorded.getString("simage"), recorded.getString("eimage"));
        assertArrayEquals(jpeg(80), uploadedImage(recorded.getString("simage")));
        assertArrayEquals(endPhoto, uploadedImage(recorded.getString("eimage")));
    }

    @Test
    public void goToMapOpensCustomerHome() throws Exception {
        MainActivity trip = openTrip();
        trip.findViewById(R.id.gtmap).performClick();
        Intent map = shadowOf(trip).getNextStartedActivity();
        assertEquals(CustomerHome.class.getName(), map.getComponent().getClassName());
        // Building CustomerHome from the started intent checks that its layout inflates.
        Robolectric.buildActivity(CustomerHome.class, map).setup();
    }

    /** Opens the trip screen with no network; {@link #online} then brings the network back. */
    private MainActivity openTripOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Keeps the current network, so that online can put it back after the screen has opened
        // offline.
        online = () -> shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent intent = new Intent(app(), MainActivity.class).putExtra("csc_id", "31");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void offlineStartShowsTheDialogUntilTheNetworkComesBackAndLoadsTheRoute() throws Exception {
        MainActivity trip = openTripOffline();
        Dialog offline = ShadowDialog.getLatestDialog();
        // Opening with no network shows an offline dialog before any route request is made.
        assertEquals("You're offline!", ((TextView) offline.findViewById(R.id.title_text)).getText().toString());

        online.run();
        // Sending the connectivity broadcast after the network is back is expected to close the
        // dialog and load the route.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offline.isShowing());
        waitFor(() -> text(trip, R.id.pickup).equals("Madurai"));
    }

    @Test
    public void retryOnceOnlineLoadsTheRoute() throws Exception {
        MainActivity trip = openTripOffline();
        Dialog offline = ShadowDialog.getLatestDialog();

        online.run();
        // Without any broadcast, the dialog's confirm button retries and loads the route once the
        // network is back.
        click(offline.findViewById(R.id.confirm_button));
        waitFor(() -> text(trip, R.id.pickup).equals("Madurai"));
        assertEquals("Chennai", text(trip, R.id.drop));
    }

    @Test
    public void savedImageAndPickedImagePathsResolve() throws Exception {
        MainActivity trip = openTrip();
        // saveImage returns the path of the JPEG it wrote, and getImgPath maps a file uri back to
        // that same absolute path.
        File saved = new File(trip.saveImage(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        assertTrue(saved.getName().endsWith(".jpg"));
        assertTrue(Files.size(saved.toPath()) > 0);
        assertEquals(saved.getAbsolutePath(), trip.getImgPath(Uri.fromFile(saved)));
    }
}
