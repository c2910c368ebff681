/*
 * Home screen. It combines a remote image slider, a button that opens the Groups screen, a
 * two-column grid of the ten newest local items and a navigation drawer. onCreate runs init, then
 * Last_List, which reads the database synchronously. It then calls slider, which queues a Volley
 * request whose response builds the slides later. Any parse or network failure hides the slider's
 * container vp, so no empty box remains. Back first closes the drawer, and otherwise needs a
 * second press within two seconds to leave.
 */
package ir.norrivel.mh.islamicplaces;

import Adapter.List_Last_Adapter;

import Models.DbHelper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private SliderLayout mDemoSlider;
    Button group;
    RecyclerView last_list;
    /**
     * Cleared and refilled on each slider response before the slides are built from it.
     */
    java.util.List<Models.Slider> Images = new ArrayList<>();

    RelativeLayout vp;

    /**
     * Set by the first back press and reset by a delayed task 2000 ms later.
     */
    boolean doubleBackToExitPressedOnce = false;
    String myLang;
    int width;

    public void init(){
        mDemoSlider = findViewById(R.id.slider);
        vp = findViewById(R.id.vp);

        // The container height is half the screen width, for example 540 px on a 1080 px wide
        // display, giving a 2:1 box.
        width = getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams vpParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width/2);
        vp.setLayoutParams(vpParams);

        last_list = findViewById(R.id.list_last);
        group = findViewById(R.id.group);
        group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),Groups.class));
            }
        });
        // Every drawer item is treated the same way: the drawer closes and the selection counts as
        // handled, with no per-item action.
        last_list.setFocusable(false);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        setTitle(getString(R.string.title_activity_main));

        myLang = Prefs.getString("myLang","");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#555555"));

        init();

        Last_List();
        slider();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void slider(){

        String url = "http://test.places-api.example/Services/Sliders?ApiKey=API_KEY_PLACEHOLDER";

        // Volley delivers the listener and error callbacks on the main thread, so the UI can be
        // changed directly inside them.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Images.clear();

                            // Expects a top-level JSON array of objects, each with SliderID,
                            // Title, Pic and Link; a missing key throws and hides the slider.
                            JSONArray json = new JSONArray(response);

                            JSONObject item;
                            for(int i=0;i<json.length();i++){
                                item = json.getJSONObject(i);
                                Images.add(new Models.Slider(item.getInt("SliderID"),item.getString("Title"),item.getString("Pic"),item.getString("Link")));
                            }

                            // Each slide shows its Title as the caption and loads an image path
                            // built by appending Pic to the files base; Fit scaling is used.
                            for (Models.Slider name : Images) {
                                TextSliderView textSliderView = new TextSliderView(getApplicationContext());
                                textSliderView
                                        .description(name.getTitle())
                                        .image("http://test.places-api.example/Files/"+name.getPic())
                                        .setScaleType(BaseSliderView.ScaleType.Fit);

                                mDemoSlider.addSlider(textSliderView);
                            }
                            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                            mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                            mDemoSlider.setCustomAnimation(new DescriptionAnimation());
                            // The slider advances automatically every 4000 ms.
                            mDemoSlider.setDuration(4000);

                        } catch (JSONException e) {
                            // A malformed response hides the container instead of leaving a partly
                            // built slider.
                            vp.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the container is hidden as well.
                vp.setVisibility(View.GONE);
            }
        });

        // A new request queue is created on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);

    }

    public void Last_List(){

        java.util.List<Models.Item> List = new ArrayList<>();

        DbHelper db = new DbHelper(getApplicationContext());
        SQLiteDatabase Database = db.getReadableDatabase();
        // Newest first by ItemID, capped at 10 rows by the limit argument.
        Cursor cursor = Database.query("Items",new String[]{"*"},null,null,null,null,"ItemID DESC","10");
        // Same guard as in List: the do/while reads before advancing, so an empty cursor is
        // skipped.
        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            do{
                Models.Item item = new Models.Item();
                item.setItemID(cursor.getInt(cursor.getColumnIndex("ItemID")));
                item.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
                item.setTitle_Ar(cursor.getString(cursor.getColumnIndex("Title_Ar")));
                item.setPic(cursor.getString(cursor.getColumnIndex("Pic")));
                item.setFile(cursor.getString(cursor.getColumnIndex("File")));
                List.add(item);
            }while(cursor.moveToNext());
        }
        cursor.close();
        // This method opens and closes its own database handle, separate from the one List uses.
        Database.close();

        List_Last_Adapter adapter = new List_Last_Adapter(this,List);
        last_list.setLayoutManager(new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL));
        last_list.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press for itself and the app does not exit.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // A second press while the flag is still set, within 2000 ms of the first, falls
            // through to the normal back behaviour.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;

            Snackbar.make(findViewById(android.R.id.content),getString(R.string.exit),Snackbar.LENGTH_LONG).show();

            // The Handler is created on the main thread, so the reset runs there; until it runs,
            // the next back press exits.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
