/*
 * Shows the logged-in staff member's franchise and name, read from the "UserInfo" preferences in
 * onCreate, and holds helpers that talk to the server through Connection. PerformVersionTask
 * compares the installed version code with a server-reported one and shows a blocking dialog when
 * they differ. Storelocation posts the staff details with the lat and longi fields, and SaveToken
 * posts the stored push token. The preference values loaded in onCreate are the shared state these
 * tasks send, so they must be read before any task runs. onResume and onPause start and stop a
 * repeating timer.
 */
package com.syvevel.loadkaro;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvevel.loadkaro.Common.Appconstants;
import com.syvevel.loadkaro.Common.Connection;
import com.syvevel.loadkaro.Common.Utils;
import com.google.android.gms.location.LocationRequest;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends AppCompatActivity {
    LinearLayout pickup_lay, delivery_lay;

    Utils utils;
    String usernamelogin,pickupfrid,pickupfrname,name,gender,mobno,email,pickupboyid,refreshedTokenshp;
    /**
     * Recreated in every onResume and cancelled in onPause; a cancelled Timer cannot be scheduled
     * again, which is why a fresh one is built each time.
     */
    private Timer autoUpdate;
    Dialog update;
    /**
     * Set from the installed package's versionCode inside PerformVersionTask's background work, so
     * it holds 0 until that task has run.
     */
    int versionNumber;
    ImageView povadelivery;
    public static final int REQUEST_WRITE_STORAGE_REQUEST_CODE = 1;
    SharedPreferences shp;
    SharedPreferences.Editor edit;
    String usernamestr, logintypestr, cscname;
    String updated = "update";
    String personidstr;
    TextView labname,frname;
    /**
     * Sent by Storelocation as "lat" and "lang"; as double fields they are 0.0 until assigned.
     */
    double lat, longi;
    LocationManager locationManager;
    LocationRequest locationRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        utils = new Utils(this);

        getSupportActionBar().setTitle("Delivery King");
        init();
        onclick();

        // Load the logged-in staff details
        shp = getSharedPreferences("UserInfo", MODE_PRIVATE);

        // Every key defaults to "none", so a missing value shows up literally as "none" in the
        // labels and in any request body built from these fields.
        usernamestr = shp.getString("Username", "none");
        personidstr = shp.getString("UserId", "none");
        logintypestr = shp.getString("LoginType", "none");
        cscname = shp.getString("Cscname", "none");
        usernamelogin = shp.getString("Usernamelogin", "none");
        pickupfrid = shp.getString("Pickupfrid", "none");
        pickupfrname = shp.getString("Pickupfrname", "none");
        pickupboyid = shp.getString("Pickupboyid", "none");
        name = shp.getString("Pickupname", "none");
        email = shp.getString("Pickupemail", "none");
        gender = shp.getString("Pickupgender", "none");
        mobno = shp.getString("Pickupmobno", "none");
        refreshedTokenshp = shp.getString("TokenShp", "none");

        Log.e("MyFirebaseTokenshp",refreshedTokenshp);

        labname = findViewById(R.id.labname);
        frname = findViewById(R.id.frname);
        frname.setText(pickupfrname);
        // With no stored name this reads "Staff Name : none".
        labname.setText("Staff Name : "+name);


    }

    private void init() {
        pickup_lay = findViewById(R.id.pickup_lay);
        delivery_lay = findViewById(R.id.delivery_lay);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Send the app to the background by opening the home screen
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        // FLAG_ACTIVITY_NEW_TASK lets the launcher start in its own task; this activity is not
        // finished here, so it stays in its task instead of closing.
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    private void onclick() {



    }

    private void turnGPSOn() {
        // Ask the settings widget to toggle GPS on
        String provider = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        // LOCATION_PROVIDERS_ALLOWED holds a comma-separated list of enabled providers, so a
        // substring check for "gps" decides whether the broadcast goes out; when gps is already
        // listed nothing happens.
        if (!provider.contains("gps")) { //if gps is disabled
            final Intent poke = new Intent();
            // The broadcast is aimed explicitly at the settings app's widget provider with the
            // alternative category and a data URI, and no result is read back.
            poke.setClassName("com.android.settings",
                    "com.android.settings.widget.SettingsAppWidgetProvider");
            poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
            poke.setData(Uri.parse("3"));
            sendBroadcast(poke);
        }
    }

    //Returns the address lines for the given coordinates
    private String getCompleteAddressString(double latitude, double longitude) {
        // Stays empty when the lookup returns null or throws, so callers get "" rather than null.
        String strAdd = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // Asks for at most one match; an empty list makes get(0) throw, and the catch below
            // turns that into the empty result.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                // getMaxAddressLineIndex is the last valid index, hence <=, and it is -1 when
                // there are no lines, so the loop is skipped; each line gets a trailing newline,
                // e.g. two lines give "line0\nline1\n".
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
                Log.e("location address", strReturnedAddress.toString());
                Log.e("strReturnedAddress", strReturnedAddress.toString());
            } else {
                Log.e("location address", "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("location address", "Cannot get Address!");
        }
        return strAdd;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The timer fires at once (delay 0) and then every 100000 ms, i.e. every 100 seconds;
        // TimerTask runs on the timer's own thread, so the work is posted back with runOnUiThread.
        autoUpdate = new Timer();
        autoUpdate.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, 0, 100000);
    }

    @Override
    public void onPause() {
        // Cancelling stops further runs while paused; onResume always builds a new Timer before
        // scheduling again.
        autoUpdate.cancel();
        super.onPause();
    }





    // Fetching current client's new updates i.e Update available or not
    private class PerformVersionTask extends AsyncTask<Void, String, String> {
        /**
         * resp starts as "false" and is reset to "false" on any exception, so the update dialog
         * only appears when the comparison itself succeeds.
         */
        String resp = "false", versionname = "";
        int serverVersion;

        @Override
        protected void onPreExecute() {
            Log.i("PerformVersionTask", "started");
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.i("PerformVersionTask", "center");
            try {
                Connection con = new Connection();
                resp = con.connStringResponse("http://app-server.example/api/pova_version.api.php");
                // The reply must be a JSON array whose first object has a "version" field
                // parseable as an int; any other shape throws and counts as no update.
                JSONArray array = new JSONArray(resp);
                JSONObject obj = array.getJSONObject(0);
                serverVersion = Integer.parseInt(obj.getString("version"));
                PackageInfo pInfo;
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionNumber = pInfo.versionCode;
                versionname = pInfo.versionName;
                // Any difference counts as an update, not only a newer server version: installed
                // 12 against server 11 still yields "true".
                if (versionNumber == serverVersion) {
                    resp = "false";
                } else {
                    resp = "true";
                }
                Log.i("VersionDetails", versionNumber + "  " + versionname+ "  " + resp);
            } catch (Exception e) {
                e.printStackTrace();
                resp = "false";
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String resp) {

            // Only the text "true", ignoring case, opens the dialog.
            if (resp.equalsIgnoreCase("true")) {
                // Update Dialog
                try {
                    update = new Dialog(Dashboard.this);
                    update.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    update.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // setCancelable(false) keeps back presses and outside touches from closing it;
                    // any exception while building or showing it is swallowed.
                    update.setCancelable(false);
                    update.show();
                } catch (Exception e) {

                }

            }
        }
    }




    private  void updateHTML(){

    }


    //Sends the staff's location to the server for tracking
    public class Storelocation extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {
            Connection con = new Connection();
            // Stays null if building or sending fails; onPostExecute reads null as a network
            // failure.
            String respval = null;
            JSONObject mainobj;
            try {
                mainobj = new JSONObject();
                mainobj.put("fr_id", pickupfrid);
                mainobj.put("fr_name", pickupfrname);
                mainobj.put("staff_id", pickupboyid);
                mainobj.put("staff_name", name);
                mainobj.put("email",email);
                mainobj.put("gender",gender);
                mainobj.put("mobile", mobno);
                mainobj.put("lat", lat);
                // Longitude goes out under the key "lang".
                mainobj.put("lang", longi);
                Log.e("Storelocation Dash", Appconstants.NONSTOP_STORE_LOCATION + (mainobj.toString()));
                respval = con.sendHttpPostjson(Appconstants.NONSTOP_STORE_LOCATION, mainobj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return respval;

        }

        @Override
        protected void onPostExecute(String respval) {
            try {
                if (respval != null) {
                    // The reply is read as a JSON array of objects with "Status" and "Response"; a
                    // missing key throws JSONException and stops the loop, and statuses other than
                    // "Success" or "Failure" are passed over.
                    JSONArray mainarray = new JSONArray(respval);
                    for (int i = 0; i < mainarray.length(); i++) {
                        JSONObject obj = mainarray.getJSONObject(i);
                        if (obj.getString("Status").equals("Success")) {
                            String msgstr = obj.getString("Response");
                        } else if (obj.getString("Status").equals("Failure")) {
                            String msgstr = obj.getString("Response");

                        }
                    }
                } else {
                    // Only a null reply shows this toast; a malformed one is just logged by the
                    // catch.
                    Toast.makeText(Dashboard.this, "Bad Network Connection", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    //Sends the push token to the server
    public class SaveToken extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            Log.e("SaveToken", "started");
        }

        @Override
        protected String doInBackground(String... arg0) {
            Connection con = new Connection();
            String respval = null;
            JSONObject mainobj;
            try {
                mainobj = new JSONObject();
                mainobj.put("fr_id", pickupfrid);
                mainobj.put("pickboy_id", pickupboyid);
                // The token read from "TokenShp" in onCreate; if it was missing, the literal
                // "none" is sent.
                mainobj.put("token", refreshedTokenshp);

                Log.e("SaveToken", Appconstants.NONSTOP_TOKEN_STORE + (mainobj.toString()));
                respval = con.sendHttpPostjson(Appconstants.NONSTOP_TOKEN_STORE, mainobj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return respval;

        }

        @Override
        protected void onPostExecute(String respval) {
            // A failed request leaves no reply to log or parse.
            if (respval == null) {
                return;
            }
            Log.e("SaveTokenresp", respval);

            try {
                // Only entries whose "Status" is "Success" are logged; the first entry lacking
                // "Status" throws and skips the rest.
                JSONArray mainarray = new JSONArray(respval);
                for (int i = 0; i < mainarray.length(); i++) {
                    JSONObject obj = mainarray.getJSONObject(i);
                    if (obj.getString("Status").equals("Success")) {
                        String msgstr = obj.getString("Response");
                        Log.e("Successresponse",msgstr);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
