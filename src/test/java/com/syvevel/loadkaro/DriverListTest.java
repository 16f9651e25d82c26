/*
 * Tests the DriverList screen, which asks the server for the logged-in user's vehicle and lists
 * it. A user with a vehicle gets one row whose fields are also saved to preferences, and a tap
 * opens MainActivity for that vehicle and today's date. A reply without a vehicle shows the
 * no-data view. No reply shows a retry view whose button, once the server is back, lists today's
 * CSCs instead.
 */
package com.syvevel.loadkaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

import server.StandInServer;

public class DriverListTest extends AppTest {
    /**
     * The date in yyyy-MM-dd form. It is matched against the extras and preferences the screen
     * writes, used as the key of the cscs data, and reused by MainActivityTest.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * The id decides the server's reply: 7 has a vehicle in the data file and 99 has none.
     */
    private DriverList openDriverList(String userId) {
        prefs().edit().putString("Pickupfrid", userId).putString("Pickupname", "Ravi Kumar").commit();
        return Robolectric.buildActivity(DriverList.class).setup().get();
    }

    /**
     * Builds row 0 afresh with no recycled view, so the text comes from the adapter's current item
     * rather than from what is on screen.
     */
    private static String rowText(ListView list, int id) {
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void driversVehicleBecomesOneRowAndIsSaved() throws Exception {
        DriverList screen = openDriverList("7");
        ListView list = screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // The pincount view carries the staff name, and the other three views carry the vehicle's
        // name, number and route.
        assertEquals("Ravi Kumar", rowText(list, R.id.pincount));
        assertEquals("Tata Ace", rowText(list, R.id.csc));
        assertEquals("TN 59 AB 1234", rowText(list, R.id.name));
        assertEquals("Madurai - Chennai", rowText(list, R.id.pickuppin));
        assertEquals("31", prefs().getString("Vehid", null));
        assertEquals("Tata Ace", prefs().getString("Vehname", null));
        assertEquals("TN 59 AB 1234", prefs().getString("Vehno", null));
        assertEquals("Madurai - Chennai", prefs().getString("Vehroute", null));
    }

    @Test
    public void tappingARowOpensItsTripForToday() throws Exception {
        DriverList screen = openDriverList("7");
        ListView list = screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        // performItemClick calls the list's item listener directly, so no layout pass or touch
        // event is needed.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent trip = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals("31", trip.getStringExtra("csc_id"));
        assertEquals(TODAY, trip.getStringExtra("today"));
        assertEquals("31", prefs().getString("today_delivery_cscid", null));
        assertEquals(TODAY, prefs().getString("today_delivery_today", null));
    }

    @Test
    public void replyWithoutAVehicleShowsNoData() throws Exception {
        DriverList screen = openDriverList("99");
        waitFor(() -> screen.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        // An empty reply is not a failed request, so the retry view stays hidden and no adapter is
        // set.
        assertEquals(View.GONE, screen.findViewById(R.id.retry_lay).getVisibility());
        assertNull(((ListView) screen.findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void noReplyOffersRetryWhichListsTodaysCscs() throws Exception {
        server.stop();
        DriverList screen = openDriverList("7");
        waitFor(() -> screen.findViewById(R.id.retry_lay).getVisibility() == View.VISIBLE);

        // The retry lists CSCs keyed by today's date, so one is added under TODAY before the
        // server is started again with the changed data.
        data.getJSONObject("cscs").put(TODAY, new JSONArray()
                .put(new JSONObject().put("csc_id", "501").put("csc_name", "Madurai Central CSC").put("cse_city", "Madurai")));
        // A new server is started on the same port, so the retry reaches it.
        server = new StandInServer(PORT, data);
        screen.findViewById(R.id.retry).performClick();
        ListView list = screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // In this list a CSC's name lands in the csc view and its city in the name view.
        assertEquals("Madurai Central CSC", rowText(list, R.id.csc));
        assertEquals("Madurai", rowText(list, R.id.name));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("501", shadowOf(screen).getNextStartedActivity().getStringExtra("csc_id"));
    }
}
