/*
 * Checks the group screens against synced data with Persian chosen. The groups button of the main
 * screen opens the top-level groups. A tapped group opens the List screen with its id and title.
 * List shows the group's sub-groups plus the items of the group and of every group below it.
 * Titles are compared as a sorted, comma-joined string, so the adapters' order does not matter.
 * Rows are inserted or deleted straight through DbHelper to build cases the synced data lacks.
 */
package ir.norrivel.mh.islamicplaces;

import static ir.norrivel.mh.islamicplaces.MainActivityTest.cell;
import static ir.norrivel.mh.islamicplaces.MainActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Models.DbHelper;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Before
    public void setUp() throws Exception {
        // The sync fills the database the assertions read, and myLang is set only after it, so the
        // screens opened later read fa.
        Host.sync();
        Prefs.putString("myLang", "fa");
    }

    /**
     * List here is the app's activity, which is why titles spells out java.util.List.
     */
    static List open(Intent intent) {
        return Robolectric.buildActivity(List.class, intent).setup().get();
    }

    static String titles(RecyclerView list) {
        java.util.List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(title(list, i));
        }
        // Sorting makes the joined string independent of the order the screen uses.
        Collections.sort(titles);
        return String.join(",", titles);
    }

    @Test
    public void groupsButtonOpensTheTopLevelGroupsAndATapOpensItsList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.group).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Groups.class.getName(), intent.getComponent().getClassName());
        Groups groups = Robolectric.buildActivity(Groups.class, intent).setup().get();
        RecyclerView list = groups.findViewById(R.id.list);
        // Only three titles are expected although the sync stores six groups, so groups that have
        // a parent are left out of this screen.
        assertEquals("اماکن تاریخی,زیارتگاه‌ها,مساجد", titles(list));
        // Cell 0 must hand group 1 and its title to the List screen as GroupID and Title.
        cell(list, 0).performClick();
        Intent opened = shadowOf(groups).getNextStartedActivity();
        assertEquals(List.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("GroupID", 0));
        assertEquals("مساجد", opened.getStringExtra("Title"));

        // With the Groups table emptied, the same intent must give an empty list.
        new DbHelper(main).getWritableDatabase().delete("Groups", null, null);
        groups = Robolectric.buildActivity(Groups.class, intent).setup().get();
        assertEquals(0, ((RecyclerView) groups.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void listShowsSubGroupsAndTheItemsOfTheGroupAndAllItsDescendants() {
        SQLiteDatabase db = new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues row = new ContentValues();
        // Group 7 sits under group 6, which the click below shows is the sub-group of group 2, so
        // item 13 is two levels below group 2 and must still appear in its items.
        row.put("GroupID", 7);
        row.put("ParentID", 6);
        db.insert("Groups", null, row);
        row = new ContentValues();
        row.put("ItemID", 13);
        row.put("GroupID", 7);
        row.put("Title", "نوه");
        db.insert("Items", null, row);
        List list = open(new Intent().putExtra("GroupID", 2).putExtra("Title", "زیارتگاه‌ها"));
        RecyclerView groups = list.findViewById(R.id.groups);
        // Only the direct child is listed as a sub-group; group 7 is not shown there although its
        // item is.
        assertEquals("زیارتگاه‌های مشهد", titles(groups));
        assertTrue(((TextView) list.findViewById(R.id.group_title)).getText().toString().endsWith("زیارتگاه‌ها"));
        // Five items are expected: those of group 2 and all groups beneath it, including the
        // inserted one.
        assertEquals("حرم,حرم امام رضا,شاه چراغ,نوه,گوهرشاد", titles((RecyclerView) list.findViewById(R.id.items)));
        cell(groups, 0).performClick();
        assertEquals(6, shadowOf(list).getNextStartedActivity().getIntExtra("GroupID", 0));

        list = open(new Intent().putExtra("GroupID", 3).putExtra("Title", "اماکن تاریخی"));
        // A group with no sub-groups hides both the sub-group list and its heading.
        assertEquals(View.GONE, list.findViewById(R.id.groups).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.group_title).getVisibility());
        assertEquals("تخت جمشید,پاسارگاد", titles((RecyclerView) list.findViewById(R.id.items)));
    }
}
