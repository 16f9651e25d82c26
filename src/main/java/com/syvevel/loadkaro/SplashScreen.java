/*
 * Shows a full-screen splash and then routes the user by the stored session. It reads the same
 * "UserInfo" preferences that Login writes and, after three seconds, opens Login when no pickup id
 * is stored or DriverList otherwise. Back from this screen goes to the home screen instead of
 * closing it.
 */
package com.syvevel.loadkaro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.syvevel.loadkaro.Common.Utils;

public class SplashScreen extends AppCompatActivity {
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    SharedPreferences shp;
    String usernamestr, personidstr, logintypestr, cscname, usernamelogin, name, email, mobno, gender, pickupfrid, pickupboyid, pickupfrname;
    double lat, longi;
    LocationManager locationManager;
    Utils utils;
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title must be removed and the fullscreen flag set before setContentView for them to
        // apply to the window.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);

        // Values default to "none" when a key was never written; a GPS dialog in Login stores ""
        // instead.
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


        Handler handler = new Handler();
        // The three-second delay is the splash display time; the route is chosen when the runnable
        // runs, from values read in onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Login opens only when both ids are "none" or both are "". Example: Pickupfrid
                // "7", Pickupboyid "none" matches neither clause and goes to DriverList; both ""
                // goes to Login.
                if ((pickupfrid.equals("none") && pickupboyid.equals("none")) || (pickupfrid.equals("") && pickupboyid.equals(""))) {
                    Intent intent = new Intent(SplashScreen.this, Login.class);
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(SplashScreen.this, DriverList.class);
                    startActivity(intent);
                }
            }
        }, 3000);


    }

    @Override
    public void onBackPressed() {
        // Back leaves to the home screen rather than finishing the splash before its delayed start
        // fires.
        Intent a = new Intent(Intent.ACTION_MAIN);
        a.addCategory(Intent.CATEGORY_HOME);
        a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(a);
    }
}
