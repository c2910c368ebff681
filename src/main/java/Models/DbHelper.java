/*
 * Creates and opens islamic_places.db at schema version 3 with three tables: Groups, Items and
 * Galleries. Items.GroupID and Galleries.ItemID hold parent ids with no foreign key constraint. An
 * upgrade does not migrate data: it drops all three tables and creates them again, so every stored
 * row is lost.
 */
package Models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    private static final String Databese_Name = "islamic_places.db";
    /**
     * Raising this number makes existing installs run onUpgrade the next time the database opens,
     * which erases all rows.
     */
    private static final int Database_Version = 3;

    public DbHelper(Context context) {
        super(context, Databese_Name, null, Database_Version);

    }

    /**
     * SQLiteOpenHelper calls this only when the database is first created. IF NOT EXISTS also lets
     * the statements run against tables that are already there.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS Groups (GroupID integer primary key,ParentID integer,Name text,Name_Ar text,Pic text);");
        db.execSQL("CREATE TABLE IF NOT EXISTS Items (ItemID integer primary key,GroupID integer,Title text,Title_Ar text,Text text,Text_Ar text,Pic text,Latitude text,Longitude test,File text,Audio text);");
        db.execSQL("CREATE TABLE IF NOT EXISTS Galleries (ItemGalleryID integer primary key,ItemID integer,Pic text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop order does not matter because no table declares a foreign key.
        db.execSQL("DROP TABLE IF EXISTS Groups");
        db.execSQL("DROP TABLE IF EXISTS Items");
        db.execSQL("Drop TABLE IF EXISTS Galleries");
        // These statements copy onCreate's instead of calling it, so any schema change must be
        // made in both methods.
        db.execSQL("CREATE TABLE IF NOT EXISTS Groups (GroupID integer primary key,ParentID integer,Name text,Name_Ar text,Pic text);");
        db.execSQL("CREATE TABLE IF NOT EXISTS Items (ItemID integer primary key,GroupID integer,Title text,Title_Ar text,Text text,Text_Ar text,Pic text,Latitude text,Longitude test,File text,Audio text);");
        db.execSQL("CREATE TABLE IF NOT EXISTS Galleries (ItemGalleryID integer primary key,ItemID integer,Pic text);");
    }
}
