/*
 * Tests the Dashboard screen against the test server. With the session keys saved, it shows the
 * staff and franchise names, and its two background tasks post the location and the token. When
 * the server is down, the location task shows a bad-network toast and the token task only has to
 * finish.
 */
package com.syvevel.loadkaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DashboardTest extends AppTest {

    /**
     * Dashboard takes its labels and request fields from these preference keys, so they are
     * committed before the activity is built.
     */
    private Dashboard openDashboard() {
        prefs().edit().putString("Pickupfrid", "7").putString("Pickupname", "Ravi Kumar")
                .putString("Pickupfrname", "Madurai Franchise").putString("TokenShp", "token-7").commit();
        return Robolectric.buildActivity(Dashboard.class, new Intent(app(), Dashboard.class)).setup().get();
    }

    @Test
    public void showsTheStaffAndPostsLocationAndToken() throws Exception {
        Dashboard dashboard = openDashboard();
        assertEquals("Delivery King", dashboard.getSupportActionBar().getTitle().toString());
        assertEquals("Staff Name : Ravi Kumar", ((TextView) dashboard.findViewById(R.id.labname)).getText().toString());
        assertEquals("Madurai Franchise", ((TextView) dashboard.findViewById(R.id.frname)).getText().toString());

        AsyncTask<String, String, String> location = dashboard.new Storelocation().execute();
        AsyncTask<String, String, String> token = dashboard.new SaveToken().execute();
        // Both tasks run in the background, so the test polls until each one is FINISHED before it
        // reads what the server recorded.
        waitFor(() -> location.getStatus() == AsyncTask.Status.FINISHED && token.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("7", server.locations.get(0).getString("fr_id"));
        assertEquals("Ravi Kumar", server.locations.get(0).getString("staff_name"));
        assertEquals("token-7", server.tokens.get(0).getString("token"));
        // A null latest toast means the successful replies raised no message.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationWithNoReplyReportsABadNetworkAndTokenWithNoReplyIsDropped() throws Exception {
        server.stop();
        Dashboard dashboard = openDashboard();
        dashboard.new Storelocation().execute();
        waitFor(() -> "Bad Network Connection".equals(ShadowToast.getTextOfLatestToast()));
        AsyncTask<String, String, String> token = dashboard.new SaveToken().execute();
        // The token task is only required to finish; the latest toast is still the location's, so
        // nothing about the token task's own message is checked.
        waitFor(() -> token.getStatus() == AsyncTask.Status.FINISHED);
    }
}
