/*
 * Lists the top-level groups in a RecyclerView. onCreate reads every Groups row whose ParentID is
 * 0 into Group objects, then closes the cursor and database. It hands the finished list to
 * Groups_Adapter inside a vertical LinearLayoutManager. Everything is read once at creation, so
 * later changes to the table appear only when the activity is created again.
 */
package ir.norrivel.mh.islamicplaces;

import Adapter.Groups_Adapter;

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
import android.support.v7.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Groups extends AppCompatActivity
{
    DbHelper dbHelper;
    SQLiteDatabase database;
    RecyclerView list;
    List<Group> groups;
    Groups_Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#555555"));
        list = findViewById(R.id.list);
        dbHelper = new DbHelper(getApplicationContext());
        database = dbHelper.getReadableDatabase();
        groups = new ArrayList<>();
        Group group;
        // Only rows whose ParentID equals 0 are taken; rows under any other parent are left out.
        Cursor groupcl = database.query("Groups", new String[]{"*"}, "ParentID=?", new String[] {"0"}, null, null, null);
        // moveToFirst returns false on an empty result, so no matching rows gives an empty list
        // and an empty RecyclerView rather than an error.
        if(groupcl.moveToFirst())
        do
        {
            // A fresh Group is made for each row; reusing one object would put the same reference
            // in the list repeatedly.
            group = new Group();
            group.setGroupID(groupcl.getInt(groupcl.getColumnIndex("GroupID")));
            group.setParentID(groupcl.getInt(groupcl.getColumnIndex("ParentID")));
            group.setName(groupcl.getString(groupcl.getColumnIndex("Name")));
            group.setName_Ar(groupcl.getString(groupcl.getColumnIndex("Name_Ar")));
            group.setPic(groupcl.getString(groupcl.getColumnIndex("Pic")));
            groups.add(group);
        }while(groupcl.moveToNext());
        groupcl.close();
        database.close();
        // The activity itself is passed to the adapter as its context.
        adapter = new Groups_Adapter(groups, Groups.this);
        list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        list.setAdapter(adapter);
        setTitle(getString(R.string.title_activity_groups));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
