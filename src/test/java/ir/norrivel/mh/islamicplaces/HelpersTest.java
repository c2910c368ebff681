/*
 * Unit checks for three helpers. UnZipFile.unZipIt must extract entries under the target folder
 * and drop any entry whose path climbs out of it. JalaliCalendar must stamp the current day in the
 * Solar Hijri calendar and the current time in Gregorian. SquareImageView must measure half as
 * high as it is wide.
 */
package ir.norrivel.mh.islamicplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.icu.util.ULocale;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void unZipItWritesEntriesInsideTheFolderAndSkipsThoseThatWouldLandOutside() throws Exception {
        File zip = temp.newFile("item.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entries are a plain file, one that climbs to the parent folder, a directory
            // entry and a file inside it; each file's content is its own name so the extracted
            // text can be checked.
            for (String name : new String[]{"Index.html", "../outside.html", "ItemFiles/", "ItemFiles/a.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.endsWith("/") ? new byte[0] : name.getBytes("UTF-8"));
            }
        }
        File dest = new File(temp.getRoot(), "12");
        // The destination is passed with a trailing slash, as a path prefix.
        UnZipFile.unZipIt(zip.getPath(), dest.getPath() + "/");
        assertEquals("Index.html", new String(Files.readAllBytes(new File(dest, "Index.html").toPath()), "UTF-8"));
        assertTrue(new File(dest, "ItemFiles/a.txt").isFile());
        // Following ../ from the 12 folder would put outside.html in the temp root.
        assertFalse(new File(temp.getRoot(), "outside.html").exists());
    }

    @Test
    public void jalaliCalendarStampsTodayInSolarHijriAndNowInGregorian() {
        // ICU's persian calendar gives the expected date independently. MONTH is zero-based, hence
        // +1, and month and day are padded to two digits.
        android.icu.util.Calendar persian = android.icu.util.Calendar.getInstance(new ULocale("en@calendar=persian"));
        persian.setTime(new Date());
        String today = String.format(Locale.US, "%d/%02d/%02d", persian.get(android.icu.util.Calendar.YEAR),
                persian.get(android.icu.util.Calendar.MONTH) + 1, persian.get(android.icu.util.Calendar.DAY_OF_MONTH));
        assertEquals(today, JalaliCalendar.getCurrentShamsidate());

        String lastChange = JalaliCalendar.LastChange();
        assertTrue(lastChange.matches("\\d{14}"));
        // The first eight of the fourteen digits must be the same Solar Hijri date without
        // slashes; digits 8 and 9 hold the hour, checked below.
        assertEquals(today.replace("/", ""), lastChange.substring(0, 8));
        // LastModifyEn must begin with the Gregorian date and hour in the default zone.
        assertEquals(new SimpleDateFormat("yyyyMMddHH").format(new Date()), JalaliCalendar.LastModifyEn().substring(0, 10));

        TimeZone zone = TimeZone.getDefault();
        // Milliseconds from now until 15:30 UTC, wrapped into one day; adding 86400000 before the
        // last modulo keeps the result non-negative. For example, at 10:00 UTC it gives 19800000,
        // i.e. 5.5 h.
        long toAfternoon = (15 * 3600000L + 1800000L - System.currentTimeMillis() % 86400000L + 86400000L) % 86400000L;
        try {
            // Offsets over 12 h are moved back a day to keep the zone within about ±12 h; either
            // way local time becomes about 15:30, half an hour from any change of hour, so the
            // stamp's hour must read 15.
            TimeZone.setDefault(new SimpleTimeZone((int) (toAfternoon > 43200000L ? toAfternoon - 86400000L : toAfternoon), "afternoon"));
            assertEquals("15", JalaliCalendar.LastChange().substring(8, 10));
        } finally {
            // The original zone is restored even on failure so later tests see it.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void squareImageViewIsHalfAsHighAsItIsWide() {
        SquareImageView view = new SquareImageView(RuntimeEnvironment.getApplication());
        // Width is exactly 200 and height unspecified, so the view's own rule decides the height:
        // 200 / 2 = 100.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(200, view.getMeasuredWidth());
        assertEquals(100, view.getMeasuredHeight());
    }
}
