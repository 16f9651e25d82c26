/*
 * Lists vehicle info for the logged-in franchise and lets the user tap an entry to open
 * MainActivity. onCreate reads the franchise id and staff details from "UserInfo", init looks up
 * the views and fixes today's date, and vdetails posts the franchise id and fills the ListView
 * through OwnerAdapter. When that request gets no reply the retry link appears, and pressing it
 * runs GetUsersTask, which asks for today's list by date and fills the same data list. That list
 * is shared by both tasks and by the click handler, which maps a tapped position straight back
 * into it.
 */
package com.syvevel.loadkaro;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvevel.loadkaro.Adapter.OwnerAdapter;
import com.syvevel.loadkaro.Common.Appconstants;
import com.syvevel.loadkaro.Common.Connection;
import com.syvevel.loadkaro.Common.Utils;
import com.syvevel.loadkaro.Pojo.Pojo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverList extends AppCompatActivity {
    /**
     * Backs the adapter, and list positions index straight into it; retry replaces it and
     * GetUsersTask then builds a new adapter over the new list.
     */
    ArrayList<Pojo> data;
    Pojo pojo;
    ListView listView;
    ImageButton back;
    LinearLayout progress_lay,retry_lay,paging_lay;
    TextView retry,nodata;
 String vehid;
    OwnerAdapter adapter;
    SharedPreferences shp;
    SharedPreferences.Editor edit;
    Utils utils;
    /**
     * Set once in init to today's date; GetUsersTask and the click handler both use it.
     */
    String dateStr = "";
    String Mobile="";
    public static int count=0;
    String pickupfrid, dname, email, gender,pickupboyid,refreshedTokenshp,route,endarrive,endloc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_list);
        utils = new Utils(this);

        // Load the logged-in user details
        shp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        pickupfrid = shp.getString("Pickupfrid", "none");
        dname = shp.getString("Pickupname", "none");
        email = shp.getString("Pickupemail", "none");
        gender = shp.getString("Pickupgender", "none");
        System.out.println("pickupfrid"+pickupfrid);

        init();




        // The progress area stays visible until vdetails or GetUsersTask hides it in
        // onPostExecute.
        progress_lay.setVisibility(View.VISIBLE);
        data = new ArrayList<Pojo>();
        // Runs after init so the views, data and dateStr exist; vdetails posts pickupfrid, which
        // was read above.
        new vdetails().execute();


        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both this button and the system back key go through onBackPressed, so neither
                // finishes the activity.
                onBackPressed();
            }
        });

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry_lay.setVisibility(View.GONE);
                progress_lay.setVisibility(View.VISIBLE);
                // Clearing adapter and data first means the reloaded list holds only the new
                // reply's rows; the ListView keeps its old adapter until GetUsersTask sets a new
                // one.
                adapter = null;
                data=new ArrayList<Pojo>();
                // The retry path asks for today's list by date, not for the vehicle info that
                // vdetails loads on start.
                new GetUsersTask().execute();
            }
        });


        onclick();
    }
    private void init() {


        progress_lay = findViewById(R.id.progress_lay);
        retry_lay = findViewById(R.id.retry_lay);
        paging_lay = findViewById(R.id.paging_lay);
        nodata = findViewById(R.id.nodata);
        retry = findViewById(R.id.retry);
        listView = findViewById(R.id.listView);
        data=new ArrayList<Pojo>();

        //Today's date, sent to the server
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        dateStr=df.format(new Date());
    }

    private void onclick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent im=new Intent(DriverList.this, MainActivity.class);
                        // position indexes data directly, which holds because the adapter is built
                        // over this same list; the id and date go both into extras and through
                        // Utils.savePreferences.
                        im.putExtra("csc_id", data.get(position).getId());
                        utils.savePreferences("today_delivery_cscid", data.get(position).getId());
                        im.putExtra("today", dateStr);
                        utils.savePreferences("today_delivery_today", dateStr);
                        startActivity(im);

            }
        });

    }
public class vdetails extends AsyncTask<String,String,String>
{

    /**
     * Created in onPreExecute and dismissed in onPostExecute; setCancelable(false) keeps the user
     * from closing it while the request runs.
     */
    Dialog progbar;
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progbar = new Dialog(DriverList.this);
        progbar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progbar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progbar.setContentView(R.layout.load);
        progbar.setCancelable(false);
        progbar.show();
    }

    @Override
    protected String doInBackground(String... params) {
        Connection con=new Connection();
        String respval=null;
        JSONObject obj;
        try{
            obj= new JSONObject();
            obj.put("id", pickupfrid);
            // The body carries the franchise id and a fixed type, posted to the NONSTOP_LOGIN
            // address.
            obj.put("type", "Vehicle info");
            Log.e("loginrespval", Appconstants.NONSTOP_LOGIN+(obj.toString()));
            respval=con.sendHttpPostjson(Appconstants.NONSTOP_LOGIN, obj);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return respval;
    }

    @Override
    protected void onPostExecute(String respval) {
        progbar.dismiss();
        progress_lay.setVisibility(View.GONE);
        try{
            // Log.e throws on a null message, so this is wrapped to let a null reply fall through
            // to the retry branch below.
            Log.e("loginresp", respval);

        }catch(Exception e)
        {
            // respval may be null
        }
        if(respval!=null)
        {
            try {
                // The reply must be an object whose "Response" is itself one object holding "id",
                // "vname", "vno" and "route".
                JSONObject jsonObject = new JSONObject(respval);
                JSONObject vehicle=jsonObject.getJSONObject("Response");
                // The loop runs once per key in that object and reads the same four fields each
                // time, so with exactly those four keys it builds four identical Pojo objects and
                // rewrites the same preferences four times.
                for(int i=0;i<vehicle.length();i++){
                pojo = new Pojo();
                String id = vehicle.getString("id");
                String vname = vehicle.getString("vname");
                String vno = vehicle.getString("vno");
                String vroute = vehicle.getString("route");


                pojo.setId(id);
                // The staff name from preferences goes into the pincount slot, and vname, vno and
                // route into csc, name and pickuppin.
                pojo.setPincount(dname);
                pojo.setCsc(vname);
                pojo.setName(vno);
                pojo.setPickuppin(vroute);
                // Marks login_status as Yes and stores the vehicle id, name, number and route
                // under the Veh* keys; commit writes them synchronously on the main thread.
                utils.savePreferences("login_status","Yes");
                edit = shp.edit();

                edit.putString("Vehid", id);
                edit.putString("Vehname", vname);
                edit.putString("Vehno", vno);
                edit.putString("Vehroute", vroute);

                edit.commit();
            }
                // Runs once after the loop, so only the last Pojo built becomes a row.
                data.add(pojo);
                nodata.setVisibility(View.GONE);
                adapter = new OwnerAdapter(DriverList.this, R.layout.list_items, data);
                listView.setAdapter(adapter);
            }catch (JSONException e)
            {
                // A reply that is not the expected shape shows the no-data message rather than the
                // retry link.
                nodata.setVisibility(View.VISIBLE);

                System.out.println("Value error"+e.toString());
                e.printStackTrace();
            }

        }
        else
        {
            // A null reply from the send offers the retry link.
            retry_lay.setVisibility(View.VISIBLE);

        }
    }
}
    private class GetUsersTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            Log.i("GetInfoTask", "started");

        }

        @Override
        protected String doInBackground(String... urls) {
            String resp=null;
            try {
                JSONObject justObj = new JSONObject();
                // The body holds only today's date from init.
                justObj.put("today", dateStr);
                Connection con = new Connection();
                resp = con.sendHttpPostjson(Appconstants.TODAYCSC, justObj);
                Log.i("CSCList Input", Appconstants.TODAYCSC+"    "+justObj.toString());
            } catch (Exception exception) {
                exception.printStackTrace();

            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("CSCList Resp", "" +result);
            progress_lay.setVisibility(View.GONE);
            try {
                if (result != null) {
                    // Only the first element of the reply array is read, and it uses a lowercase
                    // "status" key, unlike the other tasks.
                    JSONArray mainarray = new JSONArray(result);
                    JSONObject jsonObject = mainarray.getJSONObject(0);
                    if (jsonObject.getString("status").equals("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Response");

                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject obj = jsonArray.getJSONObject(j);
                                pojo = new Pojo();
                                // org.json returns JSON null as the text "null", so that value is
                                // mapped to "".
                                String csc_id = obj.getString("csc_id").trim().equalsIgnoreCase("null")?"":obj.getString("csc_id");
                                String name = obj.getString("csc_name").trim().equalsIgnoreCase("null")?"":obj.getString("csc_name");
                                String city = obj.getString("cse_city").trim().equalsIgnoreCase("null")?"":obj.getString("cse_city");
                                pojo.setId(csc_id);
                                pojo.setCsc(name);
                                pojo.setName(city);

                                data.add(pojo);
                            }
                            // A new adapter is set over data once all rows are added; an empty
                            // "Response" yields an empty list without the no-data message.
                            adapter = new OwnerAdapter(DriverList.this, R.layout.list_items, data);
                            listView.setAdapter(adapter);
                    }
                    else {
                        nodata.setVisibility(View.VISIBLE);
                    }
                } else {
                    retry_lay.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "Oops! Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                // Any parse failure, including a missing key in a single row, shows the retry link
                // along with this toast.
                retry_lay.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), "No Reports Found.", Toast.LENGTH_SHORT).show();
            }
        }
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home arrow finishes the activity; returning true for every item keeps the
        // superclass from handling any of them.
        if(id==android.R.id.home){
            finish();
        }

        return true;
    }


    @Override
    public void onBackPressed() {
        // Send the app to the background by opening the home screen
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        // As in Dashboard, this opens the launcher instead of finishing, so the activity remains
        // in its task.
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }
}
