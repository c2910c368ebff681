/*
 * Launch screen. It shows two language choices and at the same time syncs the local database from
 * the remote GetData service. onCreate makes sure the stored LastChange is not empty. It captures
 * a new timestamp from JalaliCalendar.LastModifyEn() and sends the request with the stored
 * LastChange as the Date parameter. The response inserts or updates Groups, Items and Galleries in
 * one transaction and stores the settings texts. The captured timestamp is saved only after all of
 * that succeeds. Either button saves myLang, applies that locale and replaces this screen with
 * MainActivity, whether or not the sync has finished.
 */
package ir.norrivel.mh.islamicplaces;

import Models.DbHelper;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Splash extends AppCompatActivity {

    /**
     * The fa view stores "fa"; the en view stores "ar".
     */
    TextView fa,en;

    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;

    Locale myLocale;
    CountDownTimer timer;

    /**
     * Captured before the request is sent and written to Prefs only at the end of a successful
     * sync.
     */
    String LastChange="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        fa = findViewById(R.id.fa);
        en = findViewById(R.id.en);

        // An empty stored value is normalized to "0". A value that was never set also defaults to
        // "0", so the first sync sends Date=0.
        if("".equals(Prefs.getString("LastChange","0")) || Prefs.getString("LastChange","0")==null){
            Prefs.putString("LastChange","0");
        }

        // Captured before GetData is called, so it is the value stored as LastChange after the
        // sync succeeds.
        LastChange = JalaliCalendar.LastModifyEn();

        // Asynchronous. The user can pick a language and leave before the response arrives, and
        // the response is still handled afterward.
        GetData();

        fa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity.init reads this myLang value back from Prefs.
                Prefs.putString("myLang", "fa");
                setLocale("fa");
                // finish is called before starting MainActivity, which takes Splash off the back
                // stack so back from the home screen does not return here.
                finish();
                startActivity(new Intent(getApplicationContext(),MainActivity.class));
            }
        });
        en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prefs.putString("myLang", "ar");
                setLocale("ar");
                finish();
                startActivity(new Intent(getApplicationContext(),MainActivity.class));
            }
        });

    }

    /**
     * Replaces the locale in this activity's Resources configuration, so later lookups through
     * those resources use the given code, for example "fa" or "ar".
     */
    public void setLocale(String lang) {

        myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is reported as handled but takes no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (timer != null) {
            timer.cancel();
        }
    }

    public void GetData(){
        // The stored LastChange is sent as the Date query parameter, so each sync asks the server
        // relative to the last successful one.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://test.places-api.example/Services/GetData?ApiKey=API_KEY_PLACEHOLDER&Date="+Prefs.getString("LastChange","0"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Declared outside the try so the catch block can roll back and close it.
                        SQLiteDatabase myDatabase = null;
                        try {
                            JSONObject json = new JSONObject(response);

                            JSONArray groups=null,items=null,galleries=null;
                            JSONObject settings = null;

                            // getJSONArray throws when a key is missing or is not an array. A
                            // response without Groups, Items or Galleries therefore reaches the
                            // catch block before any database write.
                            if(json.getJSONArray("Groups") != null){
                                groups = json.getJSONArray("Groups");
                            }
                            if(json.getJSONArray("Items") != null){
                                items = json.getJSONArray("Items");
                            }
                            if(json.getJSONArray("Galleries") != null){
                                galleries = json.getJSONArray("Galleries");
                            }
                            // JSONObject.NULL.equals(null) is true, so a JSON null Settings leaves
                            // settings null and the stored settings untouched; a missing Settings
                            // key makes get throw.
                            if(!json.get("Settings").equals(null)) {
                                settings = json.getJSONObject("Settings");
                            }

                            DbHelper db = new DbHelper(getApplicationContext());
                            myDatabase = db.getWritableDatabase();
                            // All three upsert loops run in one transaction, so a failure partway
                            // through leaves none of this response's rows applied.
                            myDatabase.beginTransaction();

                            JSONObject group;
                            for(int i=0;i<groups.length();i++){
                                group = groups.getJSONObject(i);

                                // Upsert by primary key. A GroupID with no row is inserted with
                                // every column; an existing one, for example GroupID 3, has
                                // ParentID, Name, Name_Ar and Pic overwritten while its key stays
                                // the same.
                                Cursor cursor = myDatabase.query("Groups",new String[]{"*"},"GroupID=?",new String[]{String.valueOf(group.getInt("GroupID"))},null,null,null);

                                if(cursor.getCount() == 0){
                                    ContentValues myValues = new ContentValues();
                                    myValues.put("GroupID",group.getInt("GroupID"));
                                    myValues.put("ParentID",group.getInt("ParentID"));
                                    myValues.put("Name",group.getString("Name"));
                                    myValues.put("Name_Ar",group.getString("Name_Ar"));
                                    myValues.put("Pic",group.getString("Pic"));
                                    myDatabase.insert("Groups", null, myValues);
                                }else{
                                    ContentValues myValues = new ContentValues();
                                    myValues.put("ParentID",group.getInt("ParentID"));
                                    myValues.put("Name",group.getString("Name"));
                                    myValues.put("Name_Ar",group.getString("Name_Ar"));
                                    myValues.put("Pic",group.getString("Pic"));
                                    myDatabase.update("Groups", myValues, "GroupID=?", new String[]{String.valueOf(group.getInt("GroupID"))});
                                }
                                cursor.close();

                            }

                            JSONObject item;
                            for(int i=0;i<items.length();i++){
                                item = items.getJSONObject(i);

                                // Items follow the same insert-or-update rule keyed on ItemID.
                                // Latitude and Longitude are stored as the strings received.
                                Cursor cursor = myDatabase.query("Items",new String[]{"*"},"ItemID=?",new String[]{String.valueOf(item.getInt("ItemID"))},null,null,null);

                                if(cursor.getCount() == 0){
                                    ContentValues myValues = new ContentValues();
                                    myValues.put("ItemID",item.getInt("ItemID"));
                                    myValues.put("GroupID",item.getInt("GroupID"));
                                    myValues.put("Title",item.getString("Title"));
                                    myValues.put("Text",item.getString("Text"));
                                    myValues.put("Title_Ar",item.getString("Title_Ar"));
                                    myValues.put("Text_Ar",item.getString("Text_Ar"));
                                    myValues.put("Pic",item.getString("Pic"));
                                    myValues.put("Latitude",item.getString("Latitude"));
                                    myValues.put("Longitude",item.getString("Longitude"));
                                    myValues.put("File",item.getString("File"));
                                    myValues.put("Audio",item.getString("Audio"));
                                    myDatabase.insert("Items", null, myValues);
                                }else{
                                    ContentValues myValues = new ContentValues();
                                    myValues.put("GroupID",item.getInt("GroupID"));
                                    myValues.put("Title",item.getString("Title"));
                                    myValues.put("Text",item.getString("Text"));
                                    myValues.put("Title_Ar",item.getString("Title_Ar"));
                                    myValues.put("Text_Ar",item.getString("Text_Ar"));
                                    myValues.put("Pic",item.getString("Pic"));
                                    myValues.put("Latitude",item.getString("Latitude"));
                                    myValues.put("Longitude",item.getString("Longitude"));
                                    myValues.put("File",item.getString("File"));
                                    myValues.put("Audio",item.getString("Audio"));
                                    myDatabase.update("Items", myValues, "ItemID=?", new String[]{String.valueOf(item.getInt("ItemID"))});
                                }
                                cursor.close();

                            }

                            JSONObject gallery;
                            for(int i=0;i<galleries.length();i++){
                                gallery = galleries.getJSONObject(i);

                                // Gallery rows are keyed on ItemGalleryID, and each one links to
                                // its item through ItemID.
                                Cursor cursor = myDatabase.query("Galleries",new String[]{"*"},"ItemGalleryID=?",new String[]{String.valueOf(gallery.getInt("ItemGalleryID"))},null,null,null);

                                if(cursor.getCount() == 0){
                                    ContentValues myValues = new ContentValues();
                                    myValues.put("ItemGalleryID",gallery.getInt("ItemGalleryID"));
                                    myValues.put("ItemID",gallery.getInt("ItemID"));
                                    myValues.put("Pic",gallery.getString("Pic"));
                                    myDatabase.insert("Galleries", null, myValues);
                                }else{
                                    ContentValues myValues = new ContentValues();
                                    myValues.put("ItemID",gallery.getInt("ItemID"));
                                    myValues.put("Pic",gallery.getString("Pic"));
                                    myDatabase.update("Galleries", myValues, "ItemGalleryID=?", new String[]{String.valueOf(gallery.getInt("ItemGalleryID"))});
                                }
                                cursor.close();

                            }

                            // Marking the transaction successful before endTransaction is what
                            // commits it. Rows missing from a response are never deleted here.
                            myDatabase.setTransactionSuccessful();
                            myDatabase.endTransaction();
                            myDatabase.close();

                            if(settings != null) {
                                // These keys are stored exactly as spelled, and any code that
                                // reads them must use the same spelling.
                                Prefs.putString("Abaut", settings.getString("Abaut"));
                                Prefs.putString("AbautProgram", settings.getString("AbautProgram"));
                                Prefs.putString("ContactUs", settings.getString("ContactUs"));
                            }

                            // Reached only after the commit and the settings step. Any exception
                            // before this line keeps the old value, so the next launch requests
                            // the same range again.
                            Prefs.putString("LastChange",LastChange);

                        } catch (JSONException e) {
                            // endTransaction without setTransactionSuccessful rolls back the
                            // partial writes. If the failure happens in the settings step, the
                            // database is already closed and committed, so this is skipped and
                            // only LastChange stays behind.
                            if (myDatabase != null && myDatabase.isOpen()) {
                                myDatabase.endTransaction();
                                myDatabase.close();
                            }
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // A new request queue is created per call.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }
}
