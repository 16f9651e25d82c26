/*
 * Runs the login screen for the pickup app. On start it asks for storage and location permissions,
 * listens for network location updates and, when online, compares a server version number with the
 * installed version code, offering an update dialog when they differ. Once a location permission
 * is held, setUpWithLocation registers GPS updates, reads the stored session from the "UserInfo"
 * preferences, opens DriverList when an id is stored and wires the login button. Nlogin posts the
 * entered credentials and, for a user object in the reply, saves its fields and opens DriverList
 * after two seconds. The gpslisten flag, set by the provider callbacks, decides whether an offline
 * login attempt shows a GPS dialog or a network toast.
 */
package com.syvevel.loadkaro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.syvevel.loadkaro.Common.Appconstants;
import com.syvevel.loadkaro.Common.Connection;
import com.syvevel.loadkaro.Common.Utils;
import com.syvevel.loadkaro.Pojo.Pojo;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity implements LocationListener {

    EditText username, password;
    Button login;
    SharedPreferences shp;
    SharedPreferences.Editor edit;
    /**
     * Session values read from the "UserInfo" preferences in setUpWithLocation; "none" means the
     * key was never written, while "" means a GPS dialog cleared it.
     */
    String pickupboyid, pickupfrid, pickupfrname, pickuppincode, usernamestr, personidstr, logintypestr, cscname, usernamelogin, name, email, mobno, gender;
    SweetAlertDialog pDialogs = null;
    /**
     * Empty when no GPS problem is known, "gps" after the GPS provider is disabled, "fv" after the
     * user declines the enable-GPS alert; any non-empty value makes an offline login show the GPS
     * dialog.
     */
    String gpslisten = "";
    LocationManager locationManager;
    Pojo pojo;
    ArrayList<Pojo> data;
    /**
     * Installed version code, filled in by PerformVersionTask on its background thread.
     */
    int versionNumber;
    Utils utils;
    LinearLayout linval;
    String updated = "update";
    Dialog update;
    private GoogleMap mMap;
    /**
     * Latest fix from onLocationChanged; both stay 0.0 until a first update arrives.
     */
    double lat, longi;
    LocationRequest locationRequest;
    final Handler handler = new Handler();
    String value = "animate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Asks for storage access before anything else; it uses request code 1, the same code as
        // the location requests below.
        requestAppPermissions();

        // Registers for network-provider updates; without a location permission the
        // SecurityException is printed and no updates come.
        getLocation();
        // The version check runs only when a connection is present, so offline starts never show
        // the update dialog.
        if (CheckNetwork.isInternetAvailable(Login.this)) {
            new PerformVersionTask().execute();
        }
        // Fine and coarse are asked in separate requests under the same code, so
        // onRequestPermissionsResult decides by the permission state itself rather than by the
        // code.
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        // When neither location permission is held yet, onCreate stops here. The GPS listener,
        // stored session, views and login listener are then set up by onRequestPermissionsResult
        // once one is granted.
        if (!hasLocationPermission()) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        // Reached only when fine or coarse location was already granted before onCreate ran.
        setUpWithLocation();
    }

    /** The part of onCreate that waits for a location permission. */
    private void setUpWithLocation() {
        // Replaces the manager stored by getLocation; both registrations use this activity as
        // listener, which lets the single removeUpdates in onDestroy end both.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A minimum time and distance of 0 ask for every GPS fix the provider produces.
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 0, 0, this);
        // Once set-up has run, login is non-null, so onRequestPermissionsResult ignores the answer
        // to this request.
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        // Created before the button is wired because Nlogin's delayed step calls
        // utils.savePreferences.
        utils = new Utils(this);

        // The same preference file SplashScreen reads, so both screens see one session.
        shp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        usernamestr = shp.getString("Username", "none");
        personidstr = shp.getString("UserId", "none");
        logintypestr = shp.getString("LoginType", "none");
        cscname = shp.getString("Cscname", "none");
        usernamelogin = shp.getString("Usernamelogin", "none");
        pickupfrid = shp.getString("Pickupfrid", "none");
        pickupboyid = shp.getString("Pickupboyid", "none");
        name = shp.getString("Pickupname", "none");
        email = shp.getString("Pickupemail", "none");
        gender = shp.getString("Pickupgender", "none");
        mobno = shp.getString("Pickupmobno", "none");
        pickupfrname = shp.getString("Pickupfrname", "none");
        pickuppincode = shp.getString("Pickuppincode", "none");

        // Already logged in: go straight to the driver list
        if ((!pickupfrid.equals("none") || !pickupboyid.equals("none")) && (!pickupfrid.equals("") || !pickupboyid.equals(""))) {
            // Login is not finished, so it stays on the back stack under DriverList and the rest
            // of this set-up still runs.
            startActivity(new Intent(Login.this, DriverList.class));
        }
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);
        linval = findViewById(R.id.ll);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields empty marks both; otherwise only the first empty field is marked and
                // no request is sent.
                if (username.getText().toString().trim().length() == 0 && password.getText().toString().trim().length() == 0) {
                    username.setError("Username Should Not be Empty");
                    password.setError("Password Should Not be Empty");
                } else if (username.getText().toString().trim().equals("")) {
                    username.setError("Username Should Not be Empty");
                } else if (password.getText().toString().trim().equals("")) {
                    password.setError("Password Should Not be Empty");
                } else {
                    // Online logs in whatever gpslisten holds; offline with a GPS problem shows
                    // the dialog; offline without one shows a toast.
                    if (CheckNetwork.isInternetAvailable(Login.this)) {
                        new Nlogin().execute();
                    } else if (!gpslisten.equals("")) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Login.this, R.style.MyDialogTheme);
                        dialog.setTitle("Activate GPS");
                        dialog.setMessage("It needs GPS access before you login.\nPlease turn on GPS service");
                        dialog.setCancelable(false).setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Clears the stored session before restarting Login, so
                                        // the new Login instance does not jump to DriverList;
                                        // Pickuppincode is not among the cleared keys.
                                        Intent intent = new Intent(Login.this, Login.class);
                                        edit = shp.edit();
                                        edit.putString("Username", "");
                                        edit.putString("UserId", "");
                                        edit.putString("LoginType", "");
                                        edit.putString("Cscname", "");
                                        edit.putString("Usernamelogin", "");
                                        edit.putString("Pickupfrid", "");
                                        edit.putString("Pickupboyid", "");
                                        edit.putString("Pickupname", "");
                                        edit.putString("Pickupemail", "");
                                        edit.putString("Pickupgender", "");
                                        edit.putString("Pickupmobno", "");
                                        edit.putString("Pickupfrname", "");
                                        // commit writes synchronously, so the new Login reads the
                                        // cleared values.
                                        edit.commit();
                                        dialogInterface.cancel();
                                        // Login is started first and the location settings screen
                                        // second, so settings sit on top and Back returns to the
                                        // fresh Login.
                                        startActivity(intent);
                                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    }
                                });
                        AlertDialog alertDialog = dialog.create();
                        alertDialog.show();
                    } else {
                        Toast.makeText(Login.this, "No Network Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // login is still null while onCreate's early return has left the set-up undone. A request
        // made while another is open is answered at once with empty arrays; that is no answer.
        if (login == null && grantResults.length > 0 && hasLocationPermission()) {
            setUpWithLocation();
        }
    }

    /**
     * Same validation as the button listener, but it sends the request only when online and
     * gpslisten is empty; any other case shows the network toast, including an online device with
     * a GPS problem.
     */
    private void onclick() {
        if (username.getText().toString().trim().length() == 0 && password.getText().toString().trim().length() == 0) {
            username.setError("Username Should Not be Empty");
            password.setError("Password Should Not be Empty");
        } else if (username.getText().toString().trim().equals("")) {
            username.setError("Username Should Not be Empty");
        } else if (password.getText().toString().trim().equals("")) {
            password.setError("Password Should Not be Empty");
        } else {
            if (CheckNetwork.isInternetAvailable(Login.this) && gpslisten.equals("")) {
                new Nlogin().execute();

            } else {
                Toast.makeText(Login.this, "No Network Connection", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Below API 21 nothing is asked; when both storage permissions are already held no dialog
     * appears.
     */
    private void requestAppPermissions() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;

        if (hasReadPermissions() && hasWritePermissions()) {
            return;
        }

        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}
                , 1
        );
    }

    private boolean hasReadPermissions() {
        return (ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean hasWritePermissions() {
        return (ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Either permission is enough; a coarse-only grant counts as location access.
     */
    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Network updates come at most every 5000 ms and only after a move of 5 metres or more.
     */
    void getLocation() {
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5, this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the coordinates of each fix and shows a toast on every update that arrives while
     * offline.
     */
    @Override
    public void onLocationChanged(Location location) {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000);
        lat = location.getLatitude();
        longi = location.getLongitude();
        if (!CheckNetwork.isInternetAvailable(Login.this)) {
            Toast.makeText(Login.this, "Check Your Network Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any status change clears gpslisten, so an offline login afterwards shows the toast instead
     * of the GPS dialog.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000);
        gpslisten = "";
    }

    @Override
    public void onProviderEnabled(String s) {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000);
        // Re-enabling any provider, network included, clears the GPS flag.
        gpslisten = "";
    }

    @Override
    public void onProviderDisabled(String s) {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000);
        // Only the "gps" provider raises the alert; disabling the network provider clears the flag
        // instead.
        if (s.equals("gps")) {
            gpslisten = "gps";
            showsettingsAlert();
        } else {
            gpslisten = "";
        }
    }

    /**
     * Non-cancelable alert: Yes clears the session, restarts Login and opens location settings; No
     * sets gpslisten to "fv" and leaves an indefinite snackbar whose Turn on action does the same
     * clearing and restart.
     */
    public void showsettingsAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Login.this, R.style.MyDialogTheme);
        alertDialogBuilder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Login.this, Login.class);
                        edit = shp.edit();
                        edit.putString("Username", "");
                        edit.putString("UserId", "");
                        edit.putString("LoginType", "");
                        edit.putString("Cscname", "");
                        edit.putString("Usernamelogin", "");
                        edit.putString("Pickupfrid", "");
                        edit.putString("Pickupboyid", "");
                        edit.putString("Pickupname", "");
                        edit.putString("Pickupemail", "");
                        edit.putString("Pickupgender", "");
                        edit.putString("Pickupmobno", "");
                        edit.putString("Pickupfrname", "");
                        edit.commit();
                        dialog.cancel();
                        startActivity(intent);
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.cancel();
                // Keeps gpslisten non-empty, so offline login attempts keep showing the GPS
                // dialog.
                gpslisten = "fv";
                Snackbar snackbar = Snackbar
                        .make(linval, "Please turn on GPS!", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Turn on", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Login.this, Login.class);
                                edit = shp.edit();
                                edit.putString("Username", "");
                                edit.putString("UserId", "");
                                edit.putString("LoginType", "");
                                edit.putString("Cscname", "");
                                edit.putString("Usernamelogin", "");
                                edit.putString("Pickupfrid", "");
                                edit.putString("Pickupboyid", "");
                                edit.putString("Pickupname", "");
                                edit.putString("Pickupemail", "");
                                edit.putString("Pickupgender", "");
                                edit.putString("Pickupmobno", "");
                                edit.putString("Pickupfrname", "");
                                edit.commit();
                                // The alert is already cancelled by this point; it runs the same
                                // clearing steps as the Yes button.
                                dialog.cancel();
                                startActivity(intent);
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        });
                snackbar.setActionTextColor(Color.GREEN);
                snackbar.show();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Posts the trimmed mobile and password as JSON. A null result means the request threw: the
     * progress dialog is dismissed and the failure is shown.
     */
    public class Nlogin extends AsyncTask<String, String, String> {

        /**
         * Non-cancelable loading dialog, shown in onPreExecute and dismissed first in
         * onPostExecute whether or not the request succeeded.
         */
        Dialog progbar;

        @Override
        protected void onPreExecute() {
            progbar = new Dialog(Login.this);
            progbar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progbar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progbar.setContentView(R.layout.load);
            progbar.setCancelable(false);
            progbar.show();
        }

        @Override
        protected String doInBackground(String... objects) {
            Connection conn = new Connection();
            try {
                JSONObject finaljsonpost = new JSONObject();
                finaljsonpost.put("mobile", username.getText().toString().trim());
                finaljsonpost.put("password", password.getText().toString().trim());
                Log.e("loginrespval", Appconstants.NONSTOP_LOGIN);
                // Returns the reply body from Connection as a string; any exception, including
                // JSON building, falls to the null return.
                return conn.sendHttpPostjson(Appconstants.NONSTOP_LOGIN, finaljsonpost);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            progbar.dismiss();
            if (s == null) {
                Toast.makeText(Login.this, "Oops! Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.e("loginresp", s);
            try {
                // Only this exact failure text is caught here; a failure reply with any other
                // wording goes on to parsing, where a JSON array makes new JSONObject throw and
                // the catch below only prints it.
                if (s.equals("[{\"status\":\"Failure\",\"Response\":\"Username & Passowrd is incorrect\"}]")) {
                    Toast.makeText(Login.this, "Username & Password is incorrect", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonObject = new JSONObject(s);
                    // Throws JSONException when "Response" is missing or not an object, which the
                    // catch below absorbs with no message to the user.
                    final JSONObject finalObject = jsonObject.getJSONObject("Response");
                    // With an empty "Response" object the length is 0, so no welcome, no saved
                    // session and no navigation happen.
                    for (int i = 0; i < finalObject.length(); i++) {
                        pojo = new Pojo();

                        // Each getString throws when its key is missing, so all four keys are
                        // needed before anything is shown.
                        final String frid = finalObject.getString("id");
                        final String name = finalObject.getString("name");
                        final String mbl = finalObject.getString("mobile");
                        // The "utype" value is saved under the Pickupgender key, and "mobile"
                        // under Pickupemail.
                        final String gender = finalObject.getString("utype");
                        pDialogs = new SweetAlertDialog(Login.this, SweetAlertDialog.SUCCESS_TYPE);
                        pDialogs.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        pDialogs.setTitleText("Welcome!");
                        pDialogs.setContentText(name);
                        pDialogs.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        pDialogs.setCancelable(false);
                        pDialogs.show();
                        // With the confirm button hidden and the dialog non-cancelable, only the
                        // delayed runnable below closes it.
                        pDialogs.findViewById(R.id.confirm_button).setVisibility(View.GONE);
                        // After 2000 ms it marks login_status "Yes" through Utils, saves the reply
                        // fields, dismisses the welcome and opens DriverList.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                utils.savePreferences("login_status", "Yes");
                                Intent intent = new Intent(Login.this, DriverList.class);
                                edit = shp.edit();
                                // pickupboyid and mobno are the values read from preferences in
                                // setUpWithLocation, not from the reply, so a fresh install writes
                                // "none" here.
                                edit.putString("Pickupboyid", pickupboyid);
                                edit.putString("Pickupgender", gender);
                                edit.putString("Pickupmobno", mobno);
                                edit.putString("Pickuppincode", "");
                                edit.putString("Pickupfrid", frid);
                                edit.putString("Pickupname", name);
                                edit.putString("Pickupemail", mbl);
                                edit.putString("Pickupgender", gender);
                                edit.commit();
                                pDialogs.dismiss();
                                startActivity(intent);
                            }
                        }, 2000);
                        // The keys are one user's fields, so one welcome and one start are enough.
                        break;
                    }
                }
            } catch (JSONException e) {
                System.out.println("Value error" + e.toString());
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both the GPS and the network registrations end with the activity.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onBackPressed() {
        // Sends the user to the home screen instead of finishing, so Back never returns to an
        // earlier screen.
        Intent a = new Intent(Intent.ACTION_MAIN);
        a.addCategory(Intent.CATEGORY_HOME);
        a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(a);
    }

    private class PerformVersionTask extends AsyncTask<Void, String, String> {
        /**
         * Parsed from the server reply; compared with versionNumber in doInBackground.
         */
        int serverVersion;
        String versionname = "";
        private AlertDialog dia;
        /**
         * Result flag as text: "true" shows the update dialog, "false" shows nothing.
         */
        String resp = "false";

        @Override
        protected void onPreExecute() {
            Log.i("PerformVersionTask", "started");
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.i("PerformVersionTask", "center");

            try {
                Connection conn = new Connection();
                resp = conn.connStringResponse("http://api.example/api/loadcaro_version.php");
                // Expects a JSON array whose first object holds "version" as a string of digits; a
                // malformed reply throws and ends as "false".
                JSONArray arrayResp = new JSONArray(resp);
                JSONObject jj = arrayResp.getJSONObject(0);
                serverVersion = Integer.parseInt(jj.getString("version"));
                PackageInfo pini = getPackageManager().getPackageInfo(getPackageName(), 0);
                Log.i("Value db", String.valueOf(serverVersion));
                Log.i("versionCode db", String.valueOf(3));
                versionNumber = pini.versionCode;
                versionname = pini.versionName;
                // Compared against the version code this build ships with
                if (versionNumber == serverVersion) {
                    resp = "false";
                } else {
                    resp = "true";
                }
                Log.i("VersionDetails", versionNumber + "  " + versionname + "  " + resp);
            } catch (Exception ee) {
                ee.printStackTrace();
                // Network, parsing and package lookup failures all mean no update prompt.
                resp = "false";
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the main thread; the dialog cannot be dismissed by Back or an outside tap,
            // only by its two buttons.
            if (result.equalsIgnoreCase("true")) {
                try {
                    update = new Dialog(Login.this);
                    // The title must be removed before setContentView.
                    update.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    update.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    View view = getLayoutInflater().inflate(R.layout.app_update_dialog, null);
                    TextView updateButton = view.findViewById(R.id.update);
                    TextView cancel = view.findViewById(R.id.cancel);
                    update.setContentView(view);
                    update.setCancelable(false);
                    update.show();
                    TextView content = view.findViewById(R.id.content);
                    // Dismisses the dialog and opens the store listing through an ACTION_VIEW
                    // intent.
                    updateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            update.dismiss();
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.syvevel.locationapi"));
                            startActivity(i);
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            update.dismiss();
                        }
                    });
                } catch (Exception e) {

                }
            }
        }
    }
}
