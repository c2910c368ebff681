/*
 * Checks the Item screen with synced data and Persian chosen. It loads the item's extracted
 * Index.html from app storage and uses the item title. The text button shows the text in the
 * stored language, and buttons with nothing behind them are hidden. The audio button opens a local
 * file through the FileProvider or downloads it first. The gallery button starts Gallery with the
 * id.
 */
package ir.norrivel.mh.islamicplaces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Models.DbHelper;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ItemTest {

    @Before
    public void setUp() throws Exception {
        Host.sync();
        Prefs.putString("myLang", "fa");
    }

    static Item open(int id) {
        // Item takes ID as an int, while Gallery is checked below to receive a String ID.
        return Robolectric.buildActivity(Item.class, new Intent().putExtra("ID", id)).setup().get();
    }

    @Test
    public void opensTheItemsPageAndTitle() {
        Item item = open(12);
        // The page path is the files dir plus Islamic/<id>/Index.html, the same folder the main
        // screen's download unzips into.
        assertEquals("file://" + item.getFilesDir() + "/Islamic/12/Index.html",
                shadowOf((android.webkit.WebView) item.findViewById(R.id.web)).getLastLoadedUrl());
        assertEquals("مسجد نصیرالملک", item.getTitle().toString());
    }

    @Test
    public void textButtonShowsTheTextInTheLanguageChosen() {
        open(12).findViewById(R.id.text).performClick();
        // The dialog text is compared trimmed; a new Item is then opened after myLang switches to
        // ar, and its dialog must show the Arabic text.
        assertEquals("مسجد صورتی شیراز", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.list_item_text)).getText().toString().trim());
        Prefs.putString("myLang", "ar");
        open(12).findViewById(R.id.text).performClick();
        assertEquals("المسجد الوردي في شيراز", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.list_item_text)).getText().toString().trim());
    }

    @Test
    public void buttonsAreHiddenForNullTextAudioAndNoPictures() {
        // Item 3 has no text, no audio and no gallery rows in the synced data, so all three
        // buttons must be GONE.
        Item item = open(3);
        assertEquals(View.GONE, item.findViewById(R.id.text).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.audio).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.gallery).getVisibility());
    }

    @Test
    public void audioButtonOpensTheFileOnTheDeviceInAViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file is placed where the button looks, under the item's ItemFiles folder and named
        // after its Audio value, before the screen opens.
        File audio = new File(app.getFilesDir(), "Islamic/12/ItemFiles/12.wav");
        audio.getParentFile().mkdirs();
        byte[] bytes = Files.readAllBytes(Paths.get("stubs/data/Files/12.wav"));
        Files.write(audio.toPath(), bytes);
        open(12).findViewById(R.id.audio).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The type is the one MimeTypeMap gives for the wav extension.
        assertEquals("audio/x-wav", viewer.getType());
        assertEquals("content", viewer.getData().getScheme());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the content URI through the app's own resolver proves that the provider's
        // authority and paths lead to this very file: name and byte length must match.
        try (Cursor file = app.getContentResolver().query(viewer.getData(), null, null, null, null)) {
            file.moveToFirst();
            assertEquals("12.wav", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(bytes.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void audioButtonDownloadsTheFileWhenItIsNotOnTheDevice() throws Exception {
        Item item = open(12);
        item.findViewById(R.id.audio).performClick();
        // A dialog shows while downloading, and success is signalled by the successDownload toast,
        // after which the file must equal the server's copy byte for byte.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        File audio = new File(item.getFilesDir(), "Islamic/12/ItemFiles/12.wav");
        Host.waitFor(() -> item.getString(R.string.successDownload).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/Files/12.wav")), Files.readAllBytes(audio.toPath()));

        // Counting toasts first lets the test show that a failed download adds none.
        int toasts = ShadowToast.shownToastCount();
        ContentValues missing = new ContentValues();
        missing.put("Audio", "missing.wav");
        // Renaming the Audio value makes the button look for a file that is neither on the device
        // nor on the server, so the download must fail, close its dialog and show no toast.
        new DbHelper(item).getWritableDatabase().update("Items", missing, "ItemID=?", new String[]{"12"});
        open(12).findViewById(R.id.audio).performClick();
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void galleryButtonOpensTheItemsGallery() {
        Item item = open(12);
        item.findViewById(R.id.gallery).performClick();
        // The ID arrives as the String 12, unlike the int ID Item itself is opened with.
        Intent gallery = shadowOf(item).getNextStartedActivity();
        assertEquals(Gallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals("12", gallery.getStringExtra("ID"));
    }
}
