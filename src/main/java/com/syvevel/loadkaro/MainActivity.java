/*
 * Runs one vehicle trip for the route id passed in the starting intent. It fetches the route from
 * the server and needs a photo and a start reading before the trip can begin. It then lets the
 * driver report each via stop and the end, and finally takes an end reading and photo to show
 * distance and fare. Photos go to Cloudinary through ImageUpload, which leaves the secure URL in
 * imgurl for the next trip request to send. Trip requests post JSON to one endpoint; each reply's
 * "Response" value is kept in lastresp and sent as "lastid" by the next Update or End Km, so those
 * carry the reply of whichever trip request finished last. The submit button's label holds the
 * trip stage, and a connectivity receiver shows an offline dialog and reloads the route when the
 * network returns.
 */
package com.syvevel.loadkaro;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cloudinary.Cloudinary;
import com.cloudinary.utils.ObjectUtils;
import com.syvevel.loadkaro.Common.Appconstants;
import com.syvevel.loadkaro.Common.CommonFunctions;
import com.syvevel.loadkaro.Common.Connection;
import com.syvevel.loadkaro.Common.Utils;
import com.syvevel.loadkaro.netlistener.services.netlisten;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives networkAvailable and networkUnavailable from the netlisten receiver that onCreate
 * registers and onDestroy unregisters; both callbacks drive the same loadRoute path as the offline
 * dialog's Retry.
 */
public class MainActivity extends AppCompatActivity  implements netlisten.NetworkStateReceiverListener {
    private netlisten networkStateReceiver;
    EditText pickup,drop;
    Button submitbtn;
    LinearLayout from_to_laylin;
    EditText editText;
    TextView stkm,endkms,totkm,totfr;
    ImageButton back;
    LinearLayout mlinear,tlinear,vlinear,clinear;
    LinearLayout btnlin,stendkmvw;
    TextView msub,tsub,vsub, csub;
    /**
     * One flag per via/end slot (m2 to m5): empty means that slot's button has not reported yet,
     * and the button sets it to "chk" so repeated taps send nothing more. The End Trip
     * confirmation reads these flags but does not set them.
     */
    String m2chk,m3chk,m4chk,m5chk;
    /**
     * Request code for the gallery pick; it must differ from REQUEST_IMAGE_CAPTURE (2) because
     * onActivityResult tells the two sources apart only by this number.
     */
    private int RESULT_LOAD_IMAGE1 = 1;
    String[] childstr = {"Pickup location", "Madurai","Trichy","Chennai"};

    /**
     * End location from the route reply; it stays null until a route has loaded, which
     * networkAvailable uses to decide whether to load again, and each slot compares its text with
     * it to choose between Update and End Km.
     */
    String endloc;
    String endarrive;
    /**
     * Empty until Start is accepted; every slot button refuses to report while it is empty, and
     * the Get Fare branch parses it as a whole number.
     */
    String startkm = "";
    String endkm = "";
    /**
     * Secure URL of the last finished upload, or empty when none is available; End Trip clears it
     * so Get Fare waits for a fresh end photo.
     */
    String imgurl = "";
    Cloudinary cloudinary;
    String[] childstr1 = {"Drop location", "Madurai","Trichy","Chennai"};
    int GALLERY = 0;
    int CAMERA = 1;
    /**
     * Request code sent with the three-permission request that either picker option makes when its
     * permission is missing.
     */
    int ALL_PERMISSIONS = 101;
    String datestr;
    String imagecode;
    TextView mintime,tintime,vintime,cintime;
    LinearLayout linimage;
    TextView m1,m2,m3,m4,m5;
    Button takepic;
    String imagevalues = "notselected";
    ImageView imageone;
    List<String> list1,list2;
    File fi;
    private int REQUEST_IMAGE_CAPTURE = 2;
    /**
     * Camera output file created before the capture intent starts; after a gallery pick it is
     * replaced by a File at the picked image's path.
     */
    private File upFile;
    Button gtmap;
    TextView drnm,vehnm,vehno,dintime,dsub;
    SharedPreferences shp;
    LinearLayout dinlin,kmlinear;
    ImageButton calldr;
    Button pdokbutton;
    TextView endkmvw, startkmvw;
    File imgfile;
    /**
     * route is the "csc_id" intent extra, sent as "id" in the route request and as "vid" in
     * Insert.
     */
    String route, pickupboyid;
    String pickupfrid, dname,email,gender;
    String refreshedTokenshp;
    int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * lastresp starts empty, so an Update or End Km sent before any reply has arrived carries an
     * empty lastid.
     */
    Utils utils;String lastresp = "";
    /**
     * image_change_flag is 1 after a photo was taken or picked and 0 after a cancelled or failed
     * attempt.
     */
    int image_change_flag = 0;byte[] byteArray;
    Double longitude;
    /**
     * The initializer assigns 0.0 to longitude and then to latitude, so both fields start at 0.0
     * rather than null.
     */
    Double latitude = longitude = 0.0;
    TextView viatext;
    /**
     * Filled from the route's "via" array when Start is pressed; the same index in all three lists
     * describes the same stop.
     */
    ArrayList routelist = new ArrayList<>();
    ArrayList arrivelist = new ArrayList<>();
    ArrayList deplist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // All four slots start unreported, so each slot button can send once.
        m2chk = "";
        m3chk = "";
        m4chk = "";
        m5chk = "";

        // Registered for connectivity broadcasts here and unregistered in onDestroy; the pair
        // keeps the receiver tied to this activity's lifetime.
        networkStateReceiver = new netlisten();
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Only the cloud name is configured; ImageUpload makes unsigned uploads with an upload
        // preset, which need no API key or secret.
        cloudinary = new Cloudinary(ObjectUtils.asMap("cloud_name", Appconstants.CLOUD_NAME));

        utils = new Utils(MainActivity.this);

        // Missing keys come back as "none"; of these values only pickupfrid is used below, and
        // only in a log line.
        shp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        pickupfrid = shp.getString("Pickupfrid", "none");
        dname = shp.getString("Pickupname", "none");
        email = shp.getString("Pickupemail", "none");
        gender = shp.getString("Pickupgender", "none");
        System.out.println("pickupfrid" + pickupfrid);

        list1 = new ArrayList<>();
        list2 = new ArrayList<>();
        pickup = findViewById(R.id.pickup);
        drop = findViewById(R.id.drop);

        from_to_laylin = findViewById(R.id.from_to_lay);
        viatext = findViewById(R.id.via);
        mlinear = findViewById(R.id.mlin);
        tlinear = findViewById(R.id.tlin);
        vlinear = findViewById(R.id.vlin);
        clinear = findViewById(R.id.clin);
        stendkmvw = findViewById(R.id.stendkmvw);

        linimage = findViewById(R.id.linimg);
        kmlinear = findViewById(R.id.kmlin);

        submitbtn = findViewById(R.id.submit);

        stkm = findViewById(R.id.train);
        endkms = findViewById(R.id.domestic);
        totkm = findViewById(R.id.international);
        totfr = findViewById(R.id.others);

        editText = findViewById(R.id.editText);

        mintime = findViewById(R.id.openingbalance);
        tintime = findViewById(R.id.newenquiry);
        vintime = findViewById(R.id.followcalls);
        cintime = findViewById(R.id.closingbalance);

        msub = findViewById(R.id.msub);
        vsub = findViewById(R.id.vsub);
        tsub = findViewById(R.id.tsub);
        csub = findViewById(R.id.csub);

        startkmvw = findViewById(R.id.startkmvw);
        endkmvw = findViewById(R.id.endkmvw);

        takepic = findViewById(R.id.takepic);
        imageone = findViewById(R.id.imageone);

        m1 = findViewById(R.id.m1);
        m2 = findViewById(R.id.m2);
        m3 = findViewById(R.id.m3);
        m4 = findViewById(R.id.m4);
        m5 = findViewById(R.id.m5);
        // The stop labels stay hidden until Start fills them.
        m1.setVisibility(View.GONE);
        m2.setVisibility(View.GONE);
        m3.setVisibility(View.GONE);
        m4.setVisibility(View.GONE);
        m5.setVisibility(View.GONE);
        btnlin = findViewById(R.id.buttonslin);
        gtmap = findViewById(R.id.gtmap);
        drnm = findViewById(R.id.dnm);
        vehnm = findViewById(R.id.venm);
        vehno = findViewById(R.id.veno);
        dinlin = findViewById(R.id.dlin);
        dintime = findViewById(R.id.dintime);
        dsub = findViewById(R.id.dsub);

        // Every trip section starts hidden: a loaded route shows pickup, drop and the photo row,
        // the first photo shows the Start button, and Start shows the stop slots.
        viatext.setVisibility(View.GONE);
        mlinear.setVisibility(View.GONE);
        tlinear.setVisibility(View.GONE);
        vlinear.setVisibility(View.GONE);
        clinear.setVisibility(View.GONE);
        linimage.setVisibility(View.GONE);
        kmlinear.setVisibility(View.GONE);
        dinlin.setVisibility(View.GONE);
        from_to_laylin.setVisibility(View.GONE);
        stendkmvw.setVisibility(View.GONE);
        submitbtn.setVisibility(View.GONE);
        gtmap.setVisibility(View.GONE);
        btnlin.setVisibility(View.GONE);

        // Null when the extra is absent; org.json's put drops a key whose value is null, so the
        // route request would then go without "id".
        route = getIntent().getStringExtra("csc_id");

        // Opens the gallery-or-camera chooser; the chosen image comes back through
        // onActivityResult.
        takepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFiles();
            }
        });
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        // Hands over to the CustomerHome screen; this button appears together with Start once a
        // photo exists.
        gtmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CustomerHome.class);
                startActivity(intent);
            }
        });

        dsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No stop can be reported before Start has stored a reading in startkm.
                if (startkm.equals("")) {
                    Toast.makeText(MainActivity.this, "Enter starting KM", Toast.LENGTH_LONG).show();
                } else {
                    // The first branch handles an intermediate stop that has not been reported
                    // yet: it sends one "Update" and sets m2chk so later taps skip it. The second
                    // branch handles a slot showing the end location and sends the "End Km"
                    // request, once, under the same flag.
                    if (!m2.getText().toString().equals(endloc) && !m2.getText().toString().isEmpty() && m2chk.isEmpty()) {
                        m2chk = "chk";
                        new SendVia().execute(m2.getText().toString());
                        // Label, colour and icon mark the slot done; the button stays enabled, and
                        // the flag set above keeps a second tap from sending again. Example: with
                        // endloc "Chennai" and m2 showing "Trichy", the tap sends Update with via
                        // "Trichy" and the label becomes "Reached".
                        dsub.setEnabled(true);
                        dsub.setText("Reached");
                        dsub.setBackgroundColor(Color.parseColor("#4CAF50"));
                        dsub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_done_24px, 0, 0, 0);
                    } else if (m2.getText().toString().equals(endloc) && !m2.getText().toString().isEmpty() && m2chk.isEmpty()) {
                        m2chk = "chk";
                        new SendEndKm().execute();
                        dsub.setEnabled(true);
                        dsub.setText("Arrived");
                        dsub.setBackgroundColor(Color.parseColor("#4CAF50"));
                        dsub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_done_24px, 0, 0, 0);
                    }
                }
            }
        });
        // Same two-way choice as the m2 slot, for m3 and its flag m3chk: an intermediate stop
        // sends Update, the end location sends End Km.
        tsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startkm.equals("")) {
                    Toast.makeText(MainActivity.this, "Enter starting KM", Toast.LENGTH_LONG).show();
                } else {
                    if (!m3.getText().toString().equals(endloc) && !m3.getText().toString().isEmpty() && m3chk.isEmpty()) {
                        m3chk = "chk";
                        new SendVia().execute(m3.getText().toString());
                        tsub.setEnabled(true);
                        tsub.setText("Reached");
                        tsub.setBackgroundColor(Color.parseColor("#4CAF50"));
                        tsub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_done_24px, 0, 0, 0);
                    } else if (m3.getText().toString().equals(endloc) && !m3.getText().toString().isEmpty() && m3chk.isEmpty()) {
                        m3chk = "chk";
                        new SendEndKm().execute();
                        tsub.setEnabled(true);
                        tsub.setText("Arrived");
                        tsub.setBackgroundColor(Color.parseColor("#4CAF50"));
                        tsub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_done_24px, 0, 0, 0);
                    }
                }
            }
        });
        // Same logic for the m4 slot with flag m4chk.
        vsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startkm.equals("")) {
                    Toast.makeText(MainActivity.this, "Enter starting KM", Toast.LENGTH_LONG).show();
                } else {
                    if (!m4.getText().toString().equals(endloc) && !m4.getText().toString().isEmpty() && m4chk.isEmpty()) {
                        m4chk = "chk";
                        new SendVia().execute(m4.getText().toString());
                        vsub.setEnabled(true);
                        vsub.setText("Reached");
                        vsub.setBackgroundColor(Color.parseColor("#4CAF50"));
                        vsub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_done_24px, 0, 0, 0);
                    } else if (m4.getText().toString().equals(endloc) && !m4.getText().toString().isEmpty() && m4chk.isEmpty()) {
                        m4chk = "chk";
                        new SendEndKm().execute();
                        vsub.setEnabled(true);
                        vsub.setText("Arrived");
                        vsub.setBackgroundColor(Color.parseColor("#4CAF50"));
                        vsub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_done_24px, 0, 0, 0);
                    }
                }
            }
        });
        // Same logic for the m5 slot with flag m5chk.
        csub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startkm.equals("")) {
                    Toast.makeText(MainActivity.this, "Enter starting KM", Toast.LENGTH_LONG).show();
                } else {
                    if (!m5.getText().toString().equals(endloc) && !m5.getText().toString().isEmpty() && m5chk.isEmpty()) {
                        m5chk = "chk";
                        new SendVia().execute(m5.getText().toString());
                        csub.setEnabled(true);
                        csub.setText("Reached");
                        csub.setBackgroundColor(Color.parseColor("#4CAF50"));
                        csub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_done_24px, 0, 0, 0);
                    } else if (m5.getText().toString().equals(endloc) && !m5.getText().toString().isEmpty() && m5chk.isEmpty()) {
                        m5chk = "chk";
                        new SendEndKm().execute();
                        csub.setEnabled(true);
                        csub.setText("Arrived");
                        csub.setBackgroundColor(Color.parseColor("#4CAF50"));
                        csub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_done_24px, 0, 0, 0);
                    }
                }
            }
        });
        // Starts the route load now that every view and listener is in place.
        loadRoute();
    }

    /**
     * Route info is loaded only if the device is online, here at creation, on the offline
     * dialog's Retry, and in networkAvailable while no route has loaded.
     */
    void loadRoute() {
        // When offline, networkUnavailable shows the dialog whose Retry calls this method again.
        if (CheckNetwork.isInternetAvailable(MainActivity.this))
        {
            new routedetails().execute();
        }
        else
        {
            networkUnavailable();
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 90 in memory, writes it to IMAGE_DIRECTORY under
     * the external storage root with a millisecond timestamp as file name, and asks the media
     * scanner to index it. Returns the absolute path, or "" if creating or writing the file throws
     * IOException.
     */
    public String saveImage(Bitmap myBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        File wallpaperDirectory = new File(
                Environment.getExternalStorageDirectory() + "/IMAGE_DIRECTORY");
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs();
        }

        try {
            File f = new File(wallpaperDirectory, Calendar.getInstance()
                    .getTimeInMillis() + ".jpg");
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            MediaScannerConnection.scanFile(this,
                    new String[]{f.getPath()},
                    new String[]{"image/jpeg"}, null);
            fo.close();
            Log.d("TAG", "File Saved::--->" + f.getAbsolutePath());

            return f.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    /**
     * Shows a chooser built from the file_open layout with a gallery option and a camera option.
     * Each option starts its picker only if the needed permission is already granted; otherwise
     * that tap asks for camera, write and read storage permissions instead, and the option has to
     * be tapped again.
     */
    public void addFiles() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        final View filevw = inflater.inflate(R.layout.file_open, null);
        final TextView gallery = filevw.findViewById(R.id.gallery);
        final TextView camera = filevw.findViewById(R.id.camera);
        builder.setView(filevw);
        final AlertDialog filopen = builder.create();
        filopen.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery option closes the chooser before the permission check, while the
                // camera option closes it only when the camera permission is granted, so a camera
                // denial leaves the chooser open.
                filopen.dismiss();
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // The try catches the exception thrown when no app can handle the pick
                        // intent and shows a toast instead.
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        galleryIntent.setType("image/*");
                        startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE1);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Gallery is not opening. Try later..", Toast.LENGTH_LONG).show();
                    }
                } else {
                    String[] permissionsList = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(MainActivity.this, permissionsList, ALL_PERMISSIONS);
                }
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    filopen.dismiss();
                    // The file is created before the capture starts because the camera writes to
                    // it through EXTRA_OUTPUT, and onActivityResult reads the image back from
                    // upFile.
                    upFile = null;
                    upFile = CommonFunctions.createImageFile();
                    // The authority string has to match a FileProvider declared in the app
                    // manifest, or getUriForFile throws.
                    Uri uriSavedImage = FileProvider.getUriForFile(MainActivity.this, "com.syvevel.locationapi.provider", upFile);
                    Intent callCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // resolveActivity returns null when no installed app handles image capture,
                    // and the toast replaces the launch.
                    if (callCameraIntent.resolveActivity(MainActivity.this.getPackageManager()) != null) {
                        callCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uriSavedImage);
                        startActivityForResult(callCameraIntent, REQUEST_IMAGE_CAPTURE);
                    } else {
                        Toast.makeText(getApplicationContext(), "No camera on this device..", Toast.LENGTH_LONG).show();
                    }
                } else {
                    String[] permissionsList = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(MainActivity.this, permissionsList, ALL_PERMISSIONS);
                }

            }
        });

        filopen.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A successful camera capture or gallery pick is handled. Every other request code or
            // result resets both flags and shows the toast. The image is read from upFile because
            // EXTRA_OUTPUT makes the camera write there, and the returned intent may then carry no
            // data; a picked image's path is resolved through getImgPath into upFile.
            if (requestCode == RESULT_LOAD_IMAGE1 && resultCode == RESULT_OK) {
                upFile = new File(getImgPath(data.getData()));
            }
            if ((requestCode == REQUEST_IMAGE_CAPTURE || requestCode == RESULT_LOAD_IMAGE1) && resultCode == RESULT_OK) {
                // fi keeps the full-size picked or captured file, and that is what ImageUpload
                // sends.
                fi = new File(upFile.getAbsolutePath());
                Bitmap myBitmap = CommonFunctions.decodeFile1(upFile.getAbsolutePath(), 400, 200);
                image_change_flag = 1;
                imageone.setVisibility(View.VISIBLE);
                imageone.setImageBitmap(myBitmap);
                // Only while the button is still hidden, before the first photo, does a photo
                // reveal it as "Start". A later photo, such as the end photo, leaves the current
                // label alone.
                if (submitbtn.getVisibility() == View.GONE) {
                    gtmap.setVisibility(View.VISIBLE);
                    btnlin.setVisibility(View.VISIBLE);
                    submitbtn.setVisibility(View.VISIBLE);
                    submitbtn.setText("Start");
                    submitbtn.setEnabled(true);
                }
                Log.i("original path2", "" + upFile.getAbsolutePath());
                String orgImagePath = upFile.getAbsolutePath();
                imgfile = new File(orgImagePath);
                // decodeFile returns another path for a 600 by 600 version, which replaces
                // imgfile; upload and preview still use the original file.
                String imgPath = CommonFunctions.decodeFile(this, orgImagePath, 600, 600);
                File actual = new File(imgPath);
                imgfile = actual;
                Log.i("imagepath", "" + (fi.length() / 1024) + "    " + imgfile);
                Log.i("ipath2", "" + upFile.getAbsolutePath());
                imageflag = 1;
                if (CheckNetwork.isInternetAvailable(MainActivity.this)) {
                    // The stamp has one-second resolution and becomes the suffix of the upload's
                    // public_id.
                    datestr = new SimpleDateFormat("dd-MM-yyyyHH:mm:ss").format(Calendar.getInstance().getTime());
                    Log.e("Dateandtime", datestr);
                    // Without a network the photo is shown but not uploaded, so imgurl keeps its
                    // earlier value and Get Fare stays blocked if it was cleared.
                    new ImageUpload().execute();
                } else {
                    Toast.makeText(MainActivity.this, "No Network Connection", Toast.LENGTH_SHORT).show();
                }
            } else {
                imageflag = 0;
                image_change_flag = 0;
                Toast.makeText(MainActivity.this, "You haven't picked Image", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            imageflag = 0;
            image_change_flag = 0;
            Toast.makeText(MainActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onDestroy() {
        // Unregisters the receiver that onCreate registered.
        super.onDestroy();
        unregisterReceiver(networkStateReceiver);
    }

    int imageflag=1;
    /**
     * Reference to the most recent offline dialog; each networkUnavailable call creates a new one
     * and overwrites this field, so networkAvailable can dismiss only the latest.
     */
    SweetAlertDialog pDialog = null;
    @Override
    public void networkAvailable() {
        Log.d("NetworkState", "I'm in, baby!");
        // pDialog stays null until the first offline event, so this call can throw. The empty
        // catch absorbs that. A route that never loaded is loaded now.
        try {
            pDialog.dismiss();
            if (endloc == null) {
                loadRoute();
            }
        }
        catch (Exception e){

        }
    }

    @Override
    public void networkUnavailable() {
        pDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText("You're offline!");
        pDialog.setContentText("Turn on your network");
        pDialog.setCancelable(true);
        pDialog.setConfirmText("Retry");
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                loadRoute();
            }
        });
        pDialog.show();
        Log.d("NetworkState", "I'm dancing with myself");
    }
    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column of the cursor's
     * first row. A null cursor falls back to the URI's own path. The result may be null, which
     * makes the File constructor in onActivityResult throw.
     */
    public String getImgPath(Uri content) {
        String res = null;
        Cursor cursor = getContentResolver().query(content, null, null, null, null);
        if (cursor == null) {
            res = content.getPath();
        } else {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
            cursor.close();
        }

        Log.i("utilsresult", "" + res);
        return res;
    }
    /**
     * Same lookup with a projection of only the DATA column; it returns null when the cursor has
     * no rows and throws if the column is absent.
     */
    public String getPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }
    /**
     * Posts the End Km request: lastid from lastresp, end from the drop field, endkm and eimage
     * from imgurl. Fields are read when the task runs, so a slot tap sends whatever endkm and
     * imgurl hold at that moment, while the Get Fare branch sets endkm to the typed reading first.
     */
    private class SendEndKm extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            Log.i("GetInfoTask", "started");
        }

        @Override
        protected String doInBackground(String... params) {
            Connection httpConn = new Connection();
            // Stays null when the request throws, which onPostExecute reports as a connection
            // problem.
            String response = null;
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("lastid", lastresp);
                jsonObj.put("end", drop.getText().toString());
                jsonObj.put("endkm", endkm);
                jsonObj.put("eimage", imgurl);
                jsonObj.put("type", "End Km");
                response = httpConn.sendHttpPostjson(Appconstants.NONSTOP_LOGIN, jsonObj);
                Log.i("CSCList Input", Appconstants.NONSTOP_LOGIN + "    " + jsonObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            Log.i("CSCList Resp", "" + response);
            try {
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    // The reply's "Response" becomes the lastid of the next Update or End Km; a
                    // reply without that key throws, and the catch shows "No Reports Found.".
                    lastresp = jsonObject.getString("Response");
                } else {
                    Toast.makeText(getApplicationContext(), "Oops! Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "No Reports Found.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Posts an Update for one intermediate stop, with the stop name as the only parameter and the
     * current lastresp as lastid, then stores the reply's "Response" in lastresp like the other
     * trip requests.
     */
    private class SendVia extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            Log.i("GetInfoTask", "started");
        }

        @Override
        protected String doInBackground(String... params) {
            // Callers always pass exactly one argument, the text of the slot being reported.
            String via = params[0];
            System.out.println("Param 0" + via);
            Connection httpConn = new Connection();
            String response = null;
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("lastid", lastresp);
                jsonObj.put("via", via);
                jsonObj.put("type", "Update");
                response = httpConn.sendHttpPostjson(Appconstants.NONSTOP_LOGIN, jsonObj);
                Log.i("CSCList Input", Appconstants.NONSTOP_LOGIN + "    " + jsonObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            Log.i("CSCList Resp", "" + response);
            try {
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    lastresp = jsonObject.getString("Response");
                } else {
                    Toast.makeText(getApplicationContext(), "Oops! Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "No Reports Found.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Posts the Insert that begins a trip, with the route id as vid, the pickup text, startkm and
     * the start photo's URL as simage. The Start branch stores startkm before running it, and its
     * reply sets lastresp for the Update and End Km requests that follow.
     */
    private class InsertTrip extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            Log.i("GetInfoTask", "started");
        }

        @Override
        protected String doInBackground(String... params) {

            Connection httpConn = new Connection();
            String response = null;
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("vid", route);
                jsonObj.put("type", "Insert");
                jsonObj.put("start", pickup.getText().toString());
                jsonObj.put("startkm", startkm);
                jsonObj.put("simage", imgurl);
                response = httpConn.sendHttpPostjson(Appconstants.NONSTOP_LOGIN, jsonObj);
                Log.i("CSCList Input", Appconstants.NONSTOP_LOGIN + "    " + jsonObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            Log.i("CSCList Resp", "" + response);
            try {
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    lastresp = jsonObject.getString("Response");
                } else {
                    Toast.makeText(getApplicationContext(), "Oops! Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "No Reports Found.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Uploads fi to Cloudinary behind a non-cancelable progress dialog and returns the secure URL,
     * or null on failure. imgurl is set in the background step, so it stays at its old value when
     * the upload fails.
     */
    private class ImageUpload extends AsyncTask<String, String, String> {
        Dialog progbar;
        @Override
        protected void onPreExecute() {
            Log.i("ImageUpload", "started");
            progbar = new Dialog(MainActivity.this);
            progbar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progbar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progbar.setContentView(R.layout.load);
            progbar.setCancelable(false);
            progbar.show();
        }
        @Override
        protected String doInBackground(String... params) {

            Connection httpConn = new Connection();
            String response = null, format = "";
            try {
                // public_id is "profile/" plus datestr, the time at which this upload was started.
                // The file sent is fi, the captured file itself, not the resized copy.
                Map uploadResult = cloudinary.uploader().unsignedUpload(fi, Appconstants.CLOUD_UPLOAD_PRESET, ObjectUtils.asMap("public_id", "profile/" + datestr));
                // secure_url is what the trip requests send; format is only logged.
                response = (String) uploadResult.get("secure_url");
                format = (String) uploadResult.get("format");
                imgurl = response;
                Log.i("returnimage1", "" + response);
                Log.i("format", "" + format);
            } catch (Exception e) {
                Log.i("ImageUpload", "" + e.getMessage());
            }
            return response;
        }
        @Override
        protected void onPostExecute(String response) {
            Log.i("save resp", "" + response);
            progbar.dismiss();
            // Connectivity is checked when the upload ends: offline shows the network toast,
            // online shows a failure toast only for a null result.
            if (CheckNetwork.isInternetAvailable(MainActivity.this)) {
                if (response == null) {
                    Toast.makeText(getApplicationContext(), "Failed to update.", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(MainActivity.this, "No Network Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Posts a "Route info" request with the route id behind a non-cancelable progress dialog, then
     * fills pickup and drop and installs the submit button's listener, which steps the trip
     * through its stages by the button's label.
     */
    public class routedetails extends AsyncTask<String, String, String>{
        Dialog progbar;
        @Override
        protected void onPreExecute() {
            progbar = new Dialog(MainActivity.this);
            progbar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progbar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progbar.setContentView(R.layout.load);
            progbar.setCancelable(false);
            progbar.show();
        }
        @Override
        protected String doInBackground(String... params) {
            Connection httpConn = new Connection();
            String response = null;
            try{
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("id", route);
                jsonObj.put("type", "Route info");
                Log.e("loginrespval", Appconstants.NONSTOP_LOGIN + jsonObj.toString());
                response = httpConn.sendHttpPostjson(Appconstants.NONSTOP_LOGIN, jsonObj);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
        @Override
        protected void onPostExecute(final String response) {
            try {
                // Any exception from dismissing the dialog is ignored so the reply is still
                // handled.
                progbar.dismiss();
            }
            catch (Exception e){
            }
            // A failed request leaves no reply to parse.
            if (response == null) {
                Toast.makeText(getApplicationContext(), "Oops! Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.e("loginresp", response);
            // The lists are emptied on each load but filled only when Start is pressed.
            routelist.clear();
            arrivelist.clear();
            deplist.clear();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // "Response" is a single object holding start, end, stime and ttime, plus a "via"
                // array whose items hold route, arriving and departure.
                JSONObject jsondetail = jsonObject.getJSONObject("Response");
                    // The loop runs once per key of that object and reads the same keys each time,
                    // so each pass sets the same views and replaces the submit listener; the
                    // listener from the last pass is the one kept. An object with no keys shows
                    // nothing.
                    for (int j = 0; j < jsondetail.length(); j++) {
                        String startval = jsondetail.getString("start");
                        String endval = jsondetail.getString("end");
                        String start_time = jsondetail.getString("stime");
                        String end_time = jsondetail.getString("ttime");
                        // Setting endloc marks the route as loaded, so networkAvailable stops
                        // reloading it.
                        endloc = endval;
                        endarrive = end_time;
                        from_to_laylin.setVisibility(View.VISIBLE);
                        pickup.setText(startval);
                        drop.setText(endval);
                        // Start stays disabled until a photo arrives; onActivityResult enables it.
                        submitbtn.setEnabled(false);
                        linimage.setVisibility(View.VISIBLE);
                        editText.setHint("Enter Start KM");
                        takepic.setVisibility(View.VISIBLE);
                        // One listener serves every stage, chosen by the button label: "Start",
                        // then "End Trip", then "Get Fare", and finally "Go to map", which ends
                        // the flow.
                        submitbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!editText.getText().toString().equals("") && submitbtn.getText().toString().equals("Start")) {
                                    startkm = editText.getText().toString();
                                    submitbtn.setText("End Trip");
                                    // "0" is a placeholder that lets the End Trip branch pass its
                                    // non-empty check; the real end reading is asked for after End
                                    // Trip.
                                    editText.setText("0");
                                    stendkmvw.setVisibility(View.VISIBLE);
                                    imageone.setImageBitmap(null);
                                    imageone.setVisibility(View.GONE);
                                    linimage.setVisibility(View.GONE);
                                    // Runs after startkm is set, with imgurl still holding the
                                    // start photo's URL, since End Trip clears it only later.
                                    new InsertTrip().execute();
                                    startkmvw.setText("Start KM:" + startkm);
                                    viatext.setVisibility(View.GONE);
                                    mlinear.setVisibility(View.VISIBLE);
                                    m1.setVisibility(View.VISIBLE);
                                    m1.setText(startval);
                                    mintime.setText(start_time);
                                    msub.setText("Started");
                                    msub.setBackgroundColor(Color.parseColor("#4CAF50"));
                                    msub.setEnabled(false);
                                    msub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_done_24px, 0, 0, 0);
                                    // This holds here, because startkm was just taken from text
                                    // checked to be non-empty.
                                    if (!startkm.equals("")) {
                                        JSONArray via_location = new JSONArray();
                                        try {
                                            // A reply without "via" leaves the empty array, so no
                                            // stop slots appear and the end is reached only
                                            // through Get Fare.
                                            via_location = jsondetail.getJSONArray("via");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        for (int k = 0; k < via_location.length(); k++) {
                                            try {
                                                // All three values are read before any list is added
                                                // to, so a stop missing a key is skipped in all
                                                // three lists and their indexes stay aligned.
                                                JSONObject viaObject = via_location.getJSONObject(k);
                                                String routeval = viaObject.getString("route");
                                                String arriveval = viaObject.getString("arriving");
                                                String depval = viaObject.getString("departure");
                                                routelist.add(routeval);
                                                arrivelist.add(arriveval);
                                                deplist.add(depval);
                                                System.out.println("route details" + routeval);
                                            } catch (Exception e) {

                                            }
                                        }
                                        // Worked example with via stops A and B: g runs 0, 1, 2. g
                                        // = 0 puts A in m2, g = 1 puts B in m3, and at g = 2 the
                                        // m4 check asks for index 2, throws, and its catch shows
                                        // the end location there. With one stop the end lands in
                                        // m3; with four stops every slot holds a stop, no index is
                                        // past the end, and no slot shows the end location.
                                        if (!routelist.isEmpty()) {
                                            System.out.println("route details 33");
                                            // one step past the last via stop lands in the catch blocks, which show the end location
                                            for (int g = 0; g <= routelist.size(); g++) {
                                                try {
                                                    // Each check tests g first, so a list index is read
                                                    // only in the block for the current step. An empty
                                                    // stop name leaves that slot hidden.
                                                    if (g == 0 && !routelist.get(g).toString().isEmpty()) {
                                                        dinlin.setVisibility(View.VISIBLE);
                                                        m2.setVisibility(View.VISIBLE);
                                                        m2.setText(routelist.get(g).toString());
                                                        dintime.setText(arrivelist.get(0).toString());
                                                    }
                                                } catch (Exception e) {
                                                    dinlin.setVisibility(View.VISIBLE);
                                                    m2.setVisibility(View.VISIBLE);
                                                    m2.setText(endloc);
                                                    dintime.setText(endarrive);
                                                }
                                                try {
                                                    if (g == 1 && !routelist.get(g).toString().isEmpty()) {
                                                        tlinear.setVisibility(View.VISIBLE);
                                                        m3.setVisibility(View.VISIBLE);
                                                        m3.setText(routelist.get(g).toString());
                                                        tintime.setText(arrivelist.get(g).toString());
                                                    }
                                                } catch (Exception e) {
                                                    tlinear.setVisibility(View.VISIBLE);
                                                    m3.setVisibility(View.VISIBLE);
                                                    m3.setText(endloc);
                                                    tintime.setText(endarrive);
                                                }
                                                try {
                                                    if (g == 2 && !routelist.get(g).toString().isEmpty()) {
                                                        vlinear.setVisibility(View.VISIBLE);
                                                        m4.setVisibility(View.VISIBLE);
                                                        m4.setText(routelist.get(g).toString());
                                                        vintime.setText(arrivelist.get(g).toString());

                                                    }
                                                } catch (Exception e) {
                                                    vlinear.setVisibility(View.VISIBLE);
                                                    m4.setVisibility(View.VISIBLE);
                                                    m4.setText(endloc);
                                                    vintime.setText(endarrive);
                                                }
                                                try {
                                                    if (g == 3 && !routelist.get(g).toString().isEmpty()) {
                                                        clinear.setVisibility(View.VISIBLE);
                                                        m5.setVisibility(View.VISIBLE);
                                                        m5.setText(routelist.get(g).toString());
                                                        cintime.setText(arrivelist.get(g).toString());
                                                    }
                                                } catch (Exception e) {
                                                    clinear.setVisibility(View.VISIBLE);
                                                    m5.setVisibility(View.VISIBLE);
                                                    m5.setText(endloc);
                                                    cintime.setText(endarrive);
                                                }
                                            }
                                        }
                                    }

                                } else if (!editText.getText().toString().equals("") && submitbtn.getText().toString().equals("End Trip")) {
                                    // Clearing the URL makes Get Fare wait for a new photo of the
                                    // end reading.
                                    imgurl = "";
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyDialogTheme);
                                    builder.setTitle("Confirm?");
                                    builder.setMessage("Are you sure want to finish the trip?")
                                            .setCancelable(false)
                                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                // Yes sends Update for each intermediate slot whose
                                                // flag is still empty and marks the slot showing the
                                                // end location "Arrived" without sending End Km,
                                                // since End Km is sent from Get Fare. The flags are
                                                // not set here, so those slot buttons can still send
                                                // once.
                                                public void onClick(final DialogInterface dialog, int id) {
                                                    if (!m2.getText().toString().equals(endloc) && !m2.getText().toString().isEmpty() && m2chk.isEmpty()) {
                                                        new SendVia().execute(m2.getText().toString());
                                                        dsub.setEnabled(true);
                                                        dsub.setText("Reached");
                                                        dsub.setBackgroundColor(Color.parseColor("#4CAF50"));
                                                        dsub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_done_24px, 0, 0, 0);
                                                    } else if (m2.getText().toString().equals(endloc) && !m2.getText().toString().isEmpty()) {
                                                        dsub.setEnabled(true);
                                                        dsub.setText("Arrived");
                                                        dsub.setBackgroundColor(Color.parseColor("#4CAF50"));
                                                        dsub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_done_24px, 0, 0, 0);
                                                    }

                                                    if (!m3.getText().toString().equals(endloc) && !m3.getText().toString().isEmpty() && m3chk.isEmpty()) {
                                                        new SendVia().execute(m3.getText().toString());
                                                        tsub.setEnabled(true);
                                                        tsub.setText("Reached");
                                                        tsub.setBackgroundColor(Color.parseColor("#4CAF50"));
                                                        tsub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_done_24px, 0, 0, 0);
                                                    } else if (m3.getText().toString().equals(endloc) && !m3.getText().toString().isEmpty()) {
                                                        tsub.setEnabled(true);
                                                        tsub.setText("Arrived");
                                                        tsub.setBackgroundColor(Color.parseColor("#4CAF50"));
                                                        tsub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_done_24px, 0, 0, 0);
                                                    }

                                                    if (!m4.getText().toString().equals(endloc) && !m4.getText().toString().isEmpty() && m4chk.isEmpty()) {
                                                        new SendVia().execute(m4.getText().toString());
                                                        vsub.setEnabled(true);
                                                        vsub.setText("Reached");
                                                        vsub.setBackgroundColor(Color.parseColor("#4CAF50"));
                                                        vsub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_done_24px, 0, 0, 0);
                                                    } else if (m4.getText().toString().equals(endloc) && !m4.getText().toString().isEmpty()) {
                                                        vsub.setEnabled(true);
                                                        vsub.setText("Arrived");
                                                        vsub.setBackgroundColor(Color.parseColor("#4CAF50"));
                                                        vsub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_done_24px, 0, 0, 0);
                                                    }

                                                    if (!m5.getText().toString().equals(endloc) && !m5.getText().toString().isEmpty() && m5chk.isEmpty()) {
                                                        new SendVia().execute(m5.getText().toString());
                                                        csub.setEnabled(true);
                                                        csub.setText("Reached");
                                                        csub.setBackgroundColor(Color.parseColor("#4CAF50"));
                                                        csub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_done_24px, 0, 0, 0);
                                                    } else if (m5.getText().toString().equals(endloc) && !m5.getText().toString().isEmpty()) {
                                                        csub.setEnabled(true);
                                                        csub.setText("Arrived");
                                                        csub.setBackgroundColor(Color.parseColor("#4CAF50"));
                                                        csub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_done_24px, 0, 0, 0);
                                                    }
                                                }
                                            })
                                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    // The trip goes on: back to "End Trip".
                                                    submitbtn.setText("End Trip");
                                                    linimage.setVisibility(View.GONE);
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    // show() does not wait for an answer, so this line and the
                                    // ones after it run at once. The label moves to "Get Fare",
                                    // and No later puts it back to "End Trip". endkm takes the
                                    // current text here, usually "0", and the "Get Fare" branch
                                    // replaces it with the real reading.
                                    endkm = editText.getText().toString();
                                    submitbtn.setText("Get Fare");
                                    stendkmvw.setVisibility(View.VISIBLE);
                                    startkmvw.setText("Start KM:" + startkm);
                                    endkmvw.setText("End KM: Enter Below");
                                    editText.setHint("Enter End KM");
                                    // The placeholder returns; the Get Fare branch refuses "0", so
                                    // the driver has to type the end reading.
                                    editText.setText("0");
                                    // The photo row is shown again for the end photo, whose upload
                                    // refills imgurl.
                                    linimage.setVisibility(View.VISIBLE);
                                    takepic.setVisibility(View.VISIBLE);

                                } else if (!editText.getText().toString().equals("0") && !editText.getText().toString().isEmpty() && !imgurl.equals("") && submitbtn.getText().toString().equals("Get Fare")) {
                                    endkm = editText.getText().toString();
                                    // Hiding the button and relabelling it "Go to map" ends the
                                    // flow, because no branch runs for that label.
                                    submitbtn.setVisibility(View.GONE);
                                    submitbtn.setText("Go to map");
                                    // endkm is set just above, so End Km carries the typed reading
                                    // and the end photo's URL.
                                    new SendEndKm().execute();
                                    linimage.setVisibility(View.GONE);
                                    kmlinear.setVisibility(View.VISIBLE);
                                    startkmvw.setText("Start KM:" + startkm);
                                    endkmvw.setText("End KM: " + endkm);
                                    stkm.setText(startkm);
                                    endkms.setText(endkm);
                                    // Both readings must be whole numbers for parseInt.
                                    Integer stkmint = Integer.parseInt(startkm);
                                    Integer endkmint = Integer.parseInt(endkm);
                                    // Worked example: start 1200 and end 1250 give a distance of
                                    // 50 and a fare of 50 * 8 = 400.
                                    Integer totkmint = endkmint - stkmint;
                                    totkm.setText(String.valueOf(totkmint));
                                    Integer fare = totkmint * 8;
                                    totfr.setText(String.valueOf(fare));
                                } else if (!submitbtn.getText().toString().equals("Go to map")) {
                                    // A branch above was refused. imgurl is tested first, so a
                                    // missing photo is reported before a missing reading; with a
                                    // photo, only the reading can be missing.
                                    if (imgurl.equals("")) {
                                        Toast.makeText(getApplicationContext(), "Take Picture", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Enter kilometer", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    }
            } catch (JSONException e) {
                System.out.println("Value error"+ e.toString());
                e.printStackTrace();
            }

        }
    }
}
