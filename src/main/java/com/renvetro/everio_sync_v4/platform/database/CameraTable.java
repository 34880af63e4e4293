/*
 * Builds the SQL statement that creates the camera table and hands it to DatabaseOpenHelper
 * through the BaseTable contract. The table has an auto-incrementing id, an integer count column
 * and a name column that must be unique.
 */
package com.renvetro.everio_sync_v4.platform.database;

import android.provider.BaseColumns;

/**
 * The UNIQUE name column makes SQLite reject a second row with an already stored name, unless the
 * insert picks another conflict policy.
 */
public class CameraTable implements BaseTable {

    //======================================================================================
    static final String TABLE_NAME = "CameraTable";

    /**
     * Columns
     */
    public interface Columns extends BaseColumns {
        //////////////////////////////////////////////////////////////////////////////
        // Camera name
        public static final String NAME = "camera_table_name";
    }

    //======================================================================================
    private static final String CMD_CREATE_TABLE = new StringBuilder()
        // table name
        .append("CREATE TABLE ").append(TABLE_NAME).append("(")

        // column name
        .append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
        .append(Columns._COUNT).append(" INTEGER,")
        .append(Columns.NAME).append(" TEXT UNIQUE")
        .append(");")
        .toString();

    @Override
    public String[] getOnCreateCmd() {
        // DatabaseOpenHelper runs the returned strings in array order.
        return new String[] { CMD_CREATE_TABLE };
    }
}
