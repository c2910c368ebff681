/*
 * Shows one place from the Items table, whose id arrives as an int extra named ID. A WebView shows
 * a local Index.html for that id, and the title comes from Title or Title_Ar depending on the
 * myLang preference. Three image buttons open the place's text in a dialog, open or download its
 * audio file, and open Gallery. The Items cursor stays open for the activity's life because all
 * three click listeners read the same row from it when tapped. The text and audio buttons are
 * hidden when their column holds the string "null", and the gallery button when no Galleries rows
 * exist.
 */
package ir.norrivel.mh.islamicplaces;

import Models.DbHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.io.IOException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Item extends AppCompatActivity
{
    /**
     * Screen size in pixels, used to make the text dialog fill the screen.
     */
    int width, height;
    Bundle extra;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#555555"));
        width = getWindowManager().getDefaultDisplay().getWidth();
        height = getWindowManager().getDefaultDisplay().getHeight();
        extra = getIntent().getExtras();
        WebView web = findViewById(R.id.web);
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.OFF);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        // The page path is filesDir/Islamic/<ID>/Index.html; for ID 12 that is
        // .../Islamic/12/Index.html.
        web.loadUrl("file://"+getFilesDir()+"/Islamic/"+String.valueOf(extra.getInt("ID"))+"/Index.html");
        DbHelper d = new DbHelper(getApplicationContext());
        SQLiteDatabase db = d.getReadableDatabase();
        // The int id is turned back into a string because query arguments are strings. The cursor
        // is final so the listeners below can capture it, and it must stay open while they can
        // run.
        final Cursor cursor = db.query("Items", new String[]{"*"}, "ItemID=?", new String[] {String.valueOf(extra.getInt("ID"))}, null, null, null);
        // This moves to the single matching row, which every later read uses, including those
        // inside the listeners.
        cursor.moveToFirst();
        // Any language value other than fa, including the unset default, selects the Arabic
        // columns.
        if(Prefs.getString("myLang", "").equals("fa")) {
            setTitle(cursor.getString(cursor.getColumnIndex("Title")));
        }
        else
            setTitle(cursor.getString(cursor.getColumnIndex("Title_Ar")));
        //btn_listener
        ImageView text = findViewById(R.id.text);
        text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Dialog dialog = new Dialog(Item.this);
                // requestFeature has to come before setContentView, so the no-title flag is set
                // before the layout is added.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                // The dialog window is sized to the full screen width and height read in onCreate.
                lp.width = width;
                lp.height = height;
                dialog.getWindow().setAttributes(lp);
                dialog.setContentView(R.layout.custom_dialog);
                dialog.setTitle(getString(R.string.detail));
                Drawable d = new ColorDrawable(Color.BLACK);
                // Alpha 80 out of 255 gives a mostly see-through black backdrop behind the white
                // text.
                d.setAlpha(80);
                dialog.getWindow().setBackgroundDrawable(d);
                TextView txt = dialog.findViewById(R.id.list_item_text);
                txt.setTextColor(Color.WHITE);
                if(Prefs.getString("myLang", "").equals("fa")) {
                    // The text columns hold HTML, which Html.fromHtml turns into styled text.
                    txt.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("Text"))));
                }
                else
                    txt.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("Text_Ar"))));
                dialog.show();
            }
        });
        if(Prefs.getString("myLang", "").equals("fa"))
        {
            // A missing text is stored as the literal string "null", so the button is hidden by
            // string comparison against the same language column the dialog reads.
            if (cursor.getString(cursor.getColumnIndex("Text")).equals("null"))
                text.setVisibility(View.GONE);
        }
        else
            if (cursor.getString(cursor.getColumnIndex("Text_Ar")).equals("null"))
            text.setVisibility(View.GONE);
        ImageView audio = findViewById(R.id.audio);
        audio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The audio file lives at filesDir/Islamic/<ItemID>/ItemFiles/<Audio>. If it
                // exists it is opened locally; otherwise DownloadItemFiles is started with the
                // same file name under the server's Files path.
                File file = new File(getFilesDir()+"/Islamic", String.valueOf(cursor.getInt(cursor.getColumnIndex("ItemID")))+"/ItemFiles/"+cursor.getString(cursor.getColumnIndex("Audio")));
                if(file.exists())
                {
                    try
                    {
                        openFile.openFile(getApplicationContext(), file);
                    } catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    DownloadItemFiles download = new DownloadItemFiles(Item.this, cursor.getInt(cursor.getColumnIndex("ItemID")));
                    download.execute("http://test.files.example/Files/" + cursor.getString(cursor.getColumnIndex("Audio")));
                }
            }
        });
        if(cursor.getString(cursor.getColumnIndex("Audio")).equals("null"))
            audio.setVisibility(View.GONE);
        final ImageView gal = findViewById(R.id.gallery);
        gal.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(getApplicationContext(), Gallery.class);
                // ItemID is sent as a string because Gallery reads this extra with getString.
                i.putExtra("ID", cursor.getString(cursor.getColumnIndex("ItemID")));
                startActivity(i);
            }
        });
        // Only the row count is needed from this query; when it is zero, the gallery button is
        // hidden.
        Cursor gallery = db.query("Galleries", new String[]{"*"}, "ItemID=?", new String[] {cursor.getString(cursor.getColumnIndex("ItemID"))}, null, null, null);
        if(gallery.getCount()==0)
            gal.setVisibility(View.GONE);
        gallery.close();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
