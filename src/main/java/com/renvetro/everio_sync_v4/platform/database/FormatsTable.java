/*
 * Defines the SQLite schema for a table whose rows hold a camera id, a text mode, an integer total
 * and a text last date, and hands its single CREATE TABLE statement to database setup through
 * BaseTable.
 */
package com.renvetro.everio_sync_v4.platform.database;

import android.provider.BaseColumns;

public class FormatsTable implements BaseTable {

	/**
	 * Column names.
	 */
	public interface Columns extends BaseColumns {
		public static final String CAMERA_ID = "format_table_camera_id";
		public static final String MODE = "format_table_mode";
		public static final String TOTAL = "format_table_total";
		public static final String LAST_DATE = "format_table_last_date";
	}

	/**
	 * Create table command.
	 */
	private static final String CMD_CREATE_TABLE =
		"CREATE TABLE " + FormatsTable.TABLE_NAME + "(" +
			Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			Columns._COUNT + " INTEGER," +
			Columns.CAMERA_ID + " INTEGER," +
			Columns.MODE + " TEXT," +
			Columns.TOTAL + " INTEGER," +
			Columns.LAST_DATE + " TEXT" +
		");";

	static final String TABLE_NAME = "FormatsTable";

	@Override
	public String[] getOnCreateCmd() {
		return new String[] { CMD_CREATE_TABLE };
	}
}
