/*
 * Checks the Gallery screen for item 12 after a sync. The strip holds two pictures and the large
 * image starts on the first. It must follow swipes and thumbnail taps and stay put when swiped
 * past either end. An item with no pictures must get an empty strip. The two pictures are told
 * apart by the colour of their centre pixel.
 */
package ir.norrivel.mh.islamicplaces;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /** Which of the item's two pictures the large view shows: g12a is red, g12b blue. */
    static String shown(ImageView image) {
        // Anything that is not a bitmap, including no drawable yet, reports none so that waitFor
        // keeps polling.
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return "none";
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // The stronger channel decides; a tie counts as g12b.
        return Color.red(pixel) > Color.blue(pixel) ? "g12a" : "g12b";
    }

    static void swipe(ImageView image, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // Both events share the down time and y 10, and the up is stamped 100 ms later, so e.g.
        // 100 to 10 is a 90 px move to the left.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    void expect(ImageView image, String picture) throws Exception {
        Host.waitFor(() -> shown(image).equals(picture));
    }

    @Test
    public void showsTheFirstPictureThenTappedThumbnailsAndSwipesWithinBounds() throws Exception {
        Host.sync();
        Gallery gallery = Robolectric.buildActivity(Gallery.class, new Intent().putExtra("ID", "12")).setup().get();
        ImageView image = gallery.findViewById(R.id.image1);
        android.widget.Gallery strip = gallery.findViewById(R.id.gallery1);
        assertEquals(2, strip.getAdapter().getCount());
        expect(image, "g12a");

        // A leftward move at the first picture must keep position 0: rightward moves go forward
        // and leftward moves go back, and both are bounded at the ends.
        swipe(image, 100, 10);
        assertEquals(0, strip.getSelectedItemPosition());
        expect(image, "g12a");
        swipe(image, 10, 100);
        expect(image, "g12b");
        assertEquals(1, strip.getSelectedItemPosition());
        swipe(image, 10, 100);
        assertEquals(1, strip.getSelectedItemPosition());
        swipe(image, 100, 10);
        expect(image, "g12a");
        assertEquals(0, strip.getSelectedItemPosition());

        // A tap on the second thumbnail must switch the large image without any swipe.
        strip.performItemClick(strip.getChildAt(1), 1, 1);
        expect(image, "g12b");

        // Item 3 is expected to have no gallery rows.
        gallery = Robolectric.buildActivity(Gallery.class, new Intent().putExtra("ID", "3")).setup().get();
        assertEquals(0, ((android.widget.Gallery) gallery.findViewById(R.id.gallery1)).getAdapter().getCount());
    }
}
