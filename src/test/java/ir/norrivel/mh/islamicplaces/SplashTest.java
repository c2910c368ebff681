/*
 * Checks the launcher screen. Splash must be the launcher activity, shown full screen with two
 * language buttons. Its sync asks the server for changes since LastChange. It inserts new rows and
 * updates known ones in Groups, Items and Galleries, then stores the settings and a new stamp. A
 * failing or malformed answer must change nothing, and a language choice must store myLang and
 * open MainActivity. Robolectric gives each test fresh prefs and a fresh database.
 */
package ir.norrivel.mh.islamicplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Models.DbHelper;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.WindowManager;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() throws Exception {
        // Only start, not sync, so each test decides when a sync runs and against which answer.
        Host.start();
    }

    static String ids(String table, String id) {
        SQLiteDatabase db = new DbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        StringBuilder ids = new StringBuilder();
        // Table and column are joined into the SQL, and only fixed names are passed; ORDER BY
        // gives a stable list, e.g. 1,2,3, or empty for no rows.
        try (Cursor cursor = db.rawQuery("SELECT " + id + " FROM " + table + " ORDER BY " + id, null)) {
            while (cursor.moveToNext()) {
                ids.append(ids.length() == 0 ? "" : ",").append(cursor.getInt(0));
            }
        }
        return ids.toString();
    }

    @Test
    public void launcherIsSplashFullScreenWithTwoLanguages() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the launcher intent through the package manager checks the manifest, not just
        // the class.
        assertEquals(Splash.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name);
        Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(splash.findViewById(R.id.fa).isShown());
        assertTrue(splash.findViewById(R.id.en).isShown());
    }

    @Test
    public void syncAsksForChangesSinceLastChangeInsertsNewRowsAndUpdatesKnownOnes() throws Exception {
        // A stored stamp makes the sync ask only for later changes, and the server's reply for it
        // holds group 6, items 11 and 12 and gallery rows 1 and 2.
        Prefs.putString("LastChange", "20260501000000");
        // Item 12 already exists with an old title, so the sync must update it in place rather
        // than add a second row.
        ContentValues old = new ContentValues();
        old.put("ItemID", 12);
        old.put("Title", "old");
        new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("Items", null, old);

        Host.sync();

        assertEquals("6", ids("Groups", "GroupID"));
        // Each item id must appear exactly once.
        assertEquals("11,12", ids("Items", "ItemID"));
        assertEquals("1,2", ids("Galleries", "ItemGalleryID"));
        try (Cursor item = new DbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT Title, Audio FROM Items WHERE ItemID = ?", new String[]{"12"})) {
            item.moveToFirst();
            assertEquals("مسجد نصیرالملک", item.getString(0));
            assertEquals("12.wav", item.getString(1));
        }
        assertEquals("راهنمای اماکن مذهبی", Prefs.getString("Abaut", ""));
        assertEquals("info@places-api.example", Prefs.getString("ContactUs", ""));
        assertTrue(Prefs.getString("LastChange", "").matches("\\d{14}"));
        // No Cursor opened by Splash's nested or anonymous classes may be left unclosed.
        assertFalse(Host.leftOpen(Splash.class.getName() + "$", "Cursor"));
    }

    @Test
    public void serverErrorOrBadAnswerLeavesDatabaseAndLastChange() throws Exception {
        Host.sync();
        String lastChange = Prefs.getString("LastChange", "");
        // Three answers: a 500 with an empty body, a 200 whose Settings is null after groups and
        // items, and a 200 with an empty Settings object; the group 9 carried by the second must
        // not be stored.
        String[] answers = {"", "{\"Groups\":[{\"GroupID\":9,\"ParentID\":0,\"Name\":\"x\",\"Name_Ar\":\"x\",\"Pic\":\"x\"}],"
                + "\"Items\":[{\"ItemID\":1}],\"Galleries\":[],\"Settings\":null}",
                "{\"Groups\":[],\"Items\":[],\"Galleries\":[],\"Settings\":{}}"};
        for (String answer : answers) {
            AtomicInteger requests = Host.answer(answer.isEmpty() ? 500 : 200, answer);
            // The sync above set the stamp and the six groups that every failed round must leave
            // as they were.
            Robolectric.buildActivity(Splash.class).setup();
            Host.waitFor(() -> requests.get() > 0);
            Host.settle();
            assertEquals(lastChange, Prefs.getString("LastChange", ""));
            assertEquals("1,2,3,4,5,6", ids("Groups", "GroupID"));
        }
        // The failed syncs must not leave a database connection pool unclosed.
        assertFalse(Host.leftOpen(Splash.class.getName() + "$", "SQLiteConnectionPool"));
    }

    @Test
    public void languageChoiceStoresMyLangSetsLocaleAndOpensMain() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.findViewById(R.id.fa).performClick();
        assertEquals("fa", Prefs.getString("myLang", ""));
        // The click must also switch the resources' locale, not only store the choice.
        assertEquals("fa", splash.getResources().getConfiguration().locale.getLanguage());

        splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.findViewById(R.id.en).performClick();
        // The en button stores ar, and the opened main screen must then show its title and groups
        // button in Arabic.
        assertEquals("ar", Prefs.getString("myLang", ""));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Splash finishes after starting MainActivity, so back does not return to it.
        assertTrue(splash.isFinishing());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("الأماكن الدينية", activity.getTitle().toString());
        assertEquals("المجموعات", ((android.widget.Button) activity.findViewById(R.id.group)).getText().toString());
    }
}
