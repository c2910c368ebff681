/*
 * Checks the main screen after a sync with Persian chosen. The image slider is filled from the
 * server and sized from the screen width, and the latest-items list shows a downloaded mark. A
 * tapped item is downloaded and unzipped, an item already on the device is opened, and back moves
 * through drawer, exit prompt and leave. cell, title and downloaded are shared with other tests.
 * downloaded fakes a stored item by creating an empty Index.html, the file whose presence the list
 * treats as downloaded.
 */
package ir.norrivel.mh.islamicplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.sync();
        Prefs.putString("myLang", "fa");
    }

    static View cell(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for rows not laid out, so this works only
        // for rows on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void downloaded(int itemId) throws Exception {
        // Islamic/<id>/Index.html under the files dir is the folder a real download extracts to.
        File index = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Islamic/" + itemId + "/Index.html");
        index.getParentFile().mkdirs();
        index.createNewFile();
    }

    static String title(RecyclerView list, int position) {
        return ((TextView) cell(list, position).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void sliderShowsOneSlidePerEntryInABoxHalfAsHighAsTheScreenIsWide() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPagerEx pager = main.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // InfinitePagerAdapter repeats its real adapter, so getRealCount, not getCount, gives the
        // number of slides; two are expected from the server's answer.
        Host.waitFor(() -> pager.getAdapter() != null && ((InfinitePagerAdapter) pager.getAdapter()).getRealCount() == 2);
        InfinitePagerAdapter slides = (InfinitePagerAdapter) pager.getAdapter();
        assertEquals("نصیرالملک", slides.getRealAdapter().getSliderView(0).getDescription());
        assertEquals("http://test.places-api.example/Files/s2.png", slides.getRealAdapter().getSliderView(1).getUrl());
        // Waiting for the slider's image to be set means the picture load has finished before the
        // box is measured.
        Host.waitFor(() -> ((ImageView) main.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_image)).getDrawable() != null);
        View vp = main.findViewById(R.id.vp);
        assertTrue(vp.isShown());
        // The box height must be half the display width, e.g. 240 px for a 480 px wide screen.
        assertEquals(main.getWindowManager().getDefaultDisplay().getWidth() / 2, vp.getHeight());
    }

    @Test
    public void sliderBoxIsHiddenOnServerErrorOrBadAnswer() throws Exception {
        // An empty answer is sent as a 500 error and {} as a 200 whose body lacks the expected
        // fields; in both cases the box must end GONE.
        for (String answer : new String[]{"", "{}"}) {
            AtomicInteger requests = Host.answer(answer.isEmpty() ? 500 : 200, answer);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Nothing visible marks a handled reply, so after the first request the looper runs a
            // while longer before checking.
            Host.waitFor(() -> requests.get() > 0);
            Host.settle();
            assertEquals(View.GONE, main.findViewById(R.id.vp).getVisibility());
        }
    }

    @Test
    public void latestListsTheNewestTenWithTheDoneMarkOnDownloadedOnes() throws Exception {
        // Item 11 is marked as stored and is expected in row 1, below item 12, which is newest and
        // not stored.
        downloaded(11);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.list_last);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("مسجد نصیرالملک", title(list, 0));
        assertEquals("مسجد سپهسالار", title(list, 9));
        assertNull(((ImageView) cell(list, 0).findViewById(R.id.book_download)).getDrawable());
        assertNotNull(((ImageView) cell(list, 1).findViewById(R.id.book_download)).getDrawable());
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder bound to the marked row and then rebound to row 0 must lose the mark, so
        // binding must also clear the image for recycled rows.
        RecyclerView.ViewHolder reused = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(reused, 1);
        adapter.bindViewHolder(reused, 0);
        assertNull(((ImageView) reused.itemView.findViewById(R.id.book_download)).getDrawable());
    }

    @Test
    public void tappingAnItemNotOnTheDeviceDownloadsAndUnzipsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.list_last);
        cell(list, 0).performClick();
        // The progress and the startDownload toast must appear as soon as the tap is handled,
        // before any reply.
        assertEquals(View.VISIBLE, cell(list, 0).findViewById(R.id.progress).getVisibility());
        assertEquals(main.getString(R.string.startDownload), ShadowToast.getTextOfLatestToast());
        File dir = new File(main.getFilesDir(), "Islamic/12");
        // Done when Index.html exists and the 12.zip archive is gone after unzipping.
        Host.waitFor(() -> new File(dir, "Index.html").exists() && !new File(dir, "12.zip").exists());
        assertEquals(View.GONE, cell(list, 0).findViewById(R.id.progress).getVisibility());
        assertNotNull(((ImageView) cell(list, 0).findViewById(R.id.book_download)).getDrawable());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification titled with the item's name must be posted once the download is done.
        assertEquals("مسجد نصیرالملک", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));

        // Row 1 must end with its progress hidden and still without the mark.
        cell(list, 1).performClick();
        Host.waitFor(() -> cell(list, 1).findViewById(R.id.progress).getVisibility() == View.GONE);
        assertNull(((ImageView) cell(list, 1).findViewById(R.id.book_download)).getDrawable());
    }

    @Test
    public void tappingADownloadedItemOpensIt() throws Exception {
        // With Index.html present, the tap must open the item instead of downloading it.
        downloaded(12);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        cell((RecyclerView) main.findViewById(R.id.list_last), 0).performClick();
        Intent item = shadowOf(main).getNextStartedActivity();
        assertEquals(Item.class.getName(), item.getComponent().getClassName());
        assertEquals(12, item.getIntExtra("ID", 0));
    }

    @Test
    public void backClosesTheDrawerThenAsksThenLeavesWithinTwoSeconds() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        // Closing is animated, so 60 frames of 16 ms, about one second, are run, with
        // computeScroll driving the drawer's scroller.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer, so no exit prompt text is on screen yet.
        assertNull(find(main.getWindow().getDecorView(), main.getString(R.string.exit)));

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(main.getWindow().getDecorView(), main.getString(R.string.exit)));
        // After 2.1 s the prompt has expired, so the next back only asks again, and only a second
        // back within the window finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    static View find(View view, String text) {
        // Depth-first search for a TextView whose whole text equals text; the first match wins and
        // null means none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
