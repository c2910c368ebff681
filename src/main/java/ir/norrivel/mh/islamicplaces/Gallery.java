/*
 * Shows the pictures recorded for one item in the Galleries table, as a large image view above a
 * horizontal strip of thumbnails from android.widget.Gallery. onCreate reads the item id from the
 * intent extras and copies every Pic value into ImageIDs. Three paths then set the large view: the
 * first picture at start, a tap on a thumbnail, and a horizontal swipe on the large image. All
 * three build the same file URL and share one DisplayImageOptions. The inner ImageAdapter reads
 * ImageIDs, width and option straight from the activity, so the list is filled before the adapter
 * is attached.
 */
package ir.norrivel.mh.islamicplaces;

import Models.DbHelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Gallery extends AppCompatActivity
{
    /**
     * Pic file names in query order; a position here is the same position in the thumbnail strip.
     */
    ArrayList<String> ImageIDs = new ArrayList<String>();
    Gallery.ImageAdapter adapter;
    /**
     * Screen size in pixels, read once in onCreate; only width is used, to size the thumbnails.
     */
    int width, height;
    //INITIALIZE UIL
    // The thumbnails and the large-image loads share these options, so they are set before the
    // first large image loads in onCreate. The app icon stands in while loading, for an empty URI
    // and on failure. RGB_565 uses 2 bytes per pixel instead of 4.
    DisplayImageOptions option = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.appicon)
            .showImageForEmptyUri(R.drawable.appicon)
            .showImageOnFail(R.drawable.appicon)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    ImageView img;
    /**
     * Touch-down coordinates, kept between the ACTION_DOWN and ACTION_UP events of one swipe.
     */
    float initialX, initialY;
    Bundle extra;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#555555"));
        android.widget.Gallery gallery;
        width = getWindowManager().getDefaultDisplay().getWidth();
        height = getWindowManager().getDefaultDisplay().getHeight();
        // The caller must store the extra named ID as a String, because it is read with getString;
        // Item sends the ItemID column as a string for this reason.
        extra = getIntent().getExtras();
        img = findViewById(R.id.image1);
        DbHelper d = new DbHelper(getApplicationContext());
        SQLiteDatabase db = d.getReadableDatabase();
        // Each matching row adds one picture. With no rows, ImageIDs stays empty, the large image
        // is not loaded and the strip shows nothing.
        Cursor gal = db.query("Galleries", new String[]{"*"}, "ItemID=?", new String[] {extra.getString("ID")}, null, null, null);
        if(gal.moveToFirst())
        do
        {
            ImageIDs.add(gal.getString(gal.getColumnIndex("Pic")));
        }while(gal.moveToNext());
        // The cursor and database can be closed here because every needed value has already been
        // copied into ImageIDs.
        gal.close();
        db.close();
        if(ImageIDs.size()!=0)
        {

            ImageLoader.getInstance().displayImage("http://test.files.example/Files/"+ImageIDs.get(0).toString()
                    , img, option, null);
            // The fadeout animation is replayed on the large view each time a picture is set, here
            // and in both listeners below.
            img.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
        }
        gallery = findViewById(R.id.gallery1);
        gallery.setAdapter(adapter = new ImageAdapter(this));
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick (AdapterView <?> parent, View view, int position, long id)
            {
                // The strip position equals the ImageIDs index, because the adapter maps positions
                // one to one.
                ImageLoader.getInstance().displayImage("http://test.files.example/Files/"+ImageIDs.get(position).toString()
                        , img, option, null);
                img.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
            }
        });
        // Swiping over the large image moves to the next or previous picture
        img.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // getActionMasked strips the pointer index, so the switch compares against plain
                // DOWN and UP.
                switch(event.getActionMasked()){
                    case MotionEvent.ACTION_DOWN:
                    {
                        initialX = event.getX();
                        initialY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        float finalX = event.getX(), finalY = event.getY();
                        // The strip's selected position serves as the current picture, and
                        // setSelection below moves it along, which keeps swipes and thumbnail taps
                        // in step.
                        int selected = gallery.getSelectedItemPosition();
                        // A finger moving right (finalX larger) shows the next picture and a
                        // finger moving left shows the previous one. The bounds checks stop at the
                        // ends: with 3 pictures and selected at 2, a right swipe does nothing.
                        // Equal X values change nothing but still replay the animation.
                        if(initialX < finalX && selected<ImageIDs.size()-1)
                        {
                            ImageLoader.getInstance().displayImage("http://test.files.example/Files/"+ImageIDs.get(selected + 1).toString()
                                    , img, option, null);
                            gallery.setSelection(selected + 1);
                        }
                        if(initialX > finalX && selected>0)
                        {
                            ImageLoader.getInstance().displayImage("http://test.files.example/Files/"+ImageIDs.get(selected - 1).toString()
                                    , img, option, null);
                            gallery.setSelection(selected - 1);
                        }
                        v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
                        break;
                    }
                }
                // Returning true, including for ACTION_DOWN, makes Android keep sending this view
                // the rest of the gesture, so ACTION_UP arrives.
                return true;
            }
        });
        gallery.setSelected(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with Calligraphy before the activity inflates any views, so
        // its font handling applies to this layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * As an inner class, the adapter reads the activity's ImageIDs, width and option directly.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context c) {
            context = c;
        }

        public int getCount() {
            return ImageIDs.size();
        }

        /**
         * The position itself serves as both the item and its id; nothing else is stored per item.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Each call creates a new square ImageView, width/5 on a side (a 1080 px screen gives 216
         * px). It loads the thumbnail from the same URL and options as the large image, so the
         * memory and disc caching set in option also applies to thumbnails.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new android.widget.Gallery.LayoutParams(width/5, width/5));
            ImageLoader.getInstance().displayImage("http://test.files.example/Files/"+ImageIDs.get(position).toString()
                    , imageView, option, null);
            return imageView;
        }


    }
}
