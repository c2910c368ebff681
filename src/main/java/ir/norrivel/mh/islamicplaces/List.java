/*
 * Shows one group, taken from the GroupID extra. Its direct sub-groups appear in a vertical list
 * and the items of that group and all its descendant groups appear in a two-column grid. init
 * opens a readable database into a shared field. get_groups and get_items, with get_ids, all query
 * that one handle, and onCreate closes it only after both have run. get_items relies on get_ids to
 * fill ids with the whole subtree before the item query is built.
 */
package ir.norrivel.mh.islamicplaces;

import Adapter.Groups_Adapter;
import Adapter.List_Last_Adapter;

import Models.DbHelper;
import Models.Group;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class List extends AppCompatActivity {

    /**
     * groups holds the child-group list and items holds the place grid; each gets its adapter in
     * get_groups or get_items.
     */
    RecyclerView groups,items;

    TextView group_title,item_title;

    DbHelper dbHelper;
    SQLiteDatabase database;
    /**
     * Groups and Items are filled row by row from the cursors and handed directly to the adapters.
     */
    java.util.List<Group> Groups;
    java.util.List<Models.Item> Items;
    Groups_Adapter adapter_groups;
    List_Last_Adapter adapter_items;
    Bundle extra;

    /**
     * Filled by get_ids. It is created once per init and only appended to, never cleared.
     */
    java.util.List<Integer> ids;

    public void init(){

        group_title = findViewById(R.id.group_title);
        item_title = findViewById(R.id.item_title);
        groups = findViewById(R.id.groups);
        items = findViewById(R.id.items);

        dbHelper = new DbHelper(getApplicationContext());
        // This one handle is shared by get_groups, get_items and get_ids, and onCreate closes it
        // once all three have finished.
        database = dbHelper.getReadableDatabase();
        Groups = new ArrayList<>();
        Items = new ArrayList<>();
        // The launching intent must carry extras, since extra is used unchecked; if GroupID is
        // absent, Bundle.getInt returns 0.
        extra = getIntent().getExtras();

        groups.setFocusable(false);
        items.setFocusable(false);

        ids = new ArrayList<>();
        setTitle(extra.getString("Title"));

        // Both headers join a localized prefix and the group title with a space, for example the
        // subcat string, a space, then the Title extra.
        group_title.setText(getString(R.string.subcat)+" "+extra.getString("Title"));
        item_title.setText(getString(R.string.amaken)+" "+extra.getString("Title"));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#555555"));

        init();

        // Both loaders must run here, before database.close() on the next lines, because each
        // queries the shared handle.
        get_groups();
        get_items();
        database.close();

        // Only the sub-group section is hidden when empty; the item grid always stays visible.
        if(Groups.size() == 0){
            groups.setVisibility(View.GONE);
            group_title.setVisibility(View.GONE);
        }

    }

    public void get_groups(){

        // Matches only the immediate children, where ParentID equals the current GroupID; deeper
        // levels are not listed here.
        Cursor cursor = database.query("Groups",new String[]{"*"},"ParentID=?",new String[]{String.valueOf(extra.getInt("GroupID"))},null,null,null);

        // The do/while reads the row before calling moveToNext, so the count check keeps an empty
        // cursor from being read at an invalid position.
        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            do{
                Group group = new Group();
                group.setGroupID(cursor.getInt(cursor.getColumnIndex("GroupID")));
                group.setParentID(cursor.getInt(cursor.getColumnIndex("ParentID")));
                group.setName(cursor.getString(cursor.getColumnIndex("Name")));
                group.setName_Ar(cursor.getString(cursor.getColumnIndex("Name_Ar")));
                group.setPic(cursor.getString(cursor.getColumnIndex("Pic")));
                Groups.add(group);
            }while(cursor.moveToNext());
        }
        cursor.close();

        adapter_groups = new Groups_Adapter(Groups,this);
        groups.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        groups.setAdapter(adapter_groups);

    }

    public void get_items(){

        // Walks the subtree first. For example, if 5 has children 7 and 9 and 7 has child 12,
        // get_ids(5) leaves ids as [5, 7, 12, 9].
        get_ids(extra.getInt("GroupID"));

        String str="";

        // Joins ids with commas and no trailing comma; [5, 7, 12, 9] becomes "5,7,12,9".
        for(int i=0;i<ids.size();i++){
            if(i != ids.size()-1){
                str = str+String.valueOf(ids.get(i))+",";
            }else{
                str = str+String.valueOf(ids.get(i));
            }
        }

        // The list is made only of integers from ids, and it matches items whose GroupID is
        // anywhere in the subtree.
        Cursor cursor = database.rawQuery("SELECT * FROM Items WHERE GroupID IN ("+str+")", null);

        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            do{
                Models.Item item = new Models.Item();
                item.setItemID(cursor.getInt(cursor.getColumnIndex("ItemID")));
                item.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
                item.setTitle_Ar(cursor.getString(cursor.getColumnIndex("Title_Ar")));
                item.setPic(cursor.getString(cursor.getColumnIndex("Pic")));
                item.setFile(cursor.getString(cursor.getColumnIndex("File")));
                Items.add(item);
            }while(cursor.moveToNext());
        }
        cursor.close();

        adapter_items = new List_Last_Adapter(this,Items);
        // Two columns that stack vertically, the same grid layout MainActivity uses for its newest
        // items.
        items.setLayoutManager(new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL));
        items.setAdapter(adapter_items);

    }

    // Collects the given group and, recursively, all of its sub-groups into ids
    public void get_ids(int ParentID){

        // The parent is added before its children are queried, so ids comes out in pre-order.
        ids.add(ParentID);

        Cursor cursor = database.query("Groups",new String[]{"*"},"ParentID=?",new String[]{String.valueOf(ParentID)},null,null,null);

        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            do{
                // Each level opens its own cursor while the caller's cursor stays open, so the
                // recursion goes as deep as the group tree.
                get_ids(cursor.getInt(cursor.getColumnIndex("GroupID")));
            }while(cursor.moveToNext());
        }
        cursor.close();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to every view
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
