/*
 * Opens a named SQLite database through Android's SQLiteOpenHelper. When the database is first
 * created, it runs the creation statements of five table classes in a fixed order. The schema
 * version stays at one and the upgrade hook is empty, so changed table definitions reach only
 * newly created databases.
 */
package com.renvetro.everio_sync_v4.platform.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseOpenHelper";

    private static final boolean D = false;

    public static final int VERSION = 1;

    /**
     * constructor
     */
    public DatabaseOpenHelper(Context context, final String dbName) {
        super(context, dbName, null, VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only when the database does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Table create
        final BaseTable[] tables = new BaseTable[] {
            new CameraTable(),
            new FormatsTable(),
            new MediaTable(),
            new TagTeamTable(),
            new TagPlayerTable() };

        for (BaseTable table : tables) {
            final String[] cmds = table.getOnCreateCmd();
            // A table may return null to add no statements.
            if (null != cmds) {
                for (String cmd : cmds) {
                    db.execSQL(cmd);
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
