/*
 * Defines the SQLite table for replay rows, each tying a video id to an integer datetime, text
 * data and a blob column, and returns its one CREATE TABLE statement through BaseTable.
 */
package com.renvetro.everio_sync_v4.platform.database;

import android.provider.BaseColumns;

public class ReplayVideoTable implements BaseTable {

	/**
	 * Column names.
	 */
	public interface Columns extends BaseColumns {
		public static final String VIDEO_ID = "replayvideotable_video_id";
		public static final String DATETIME = "replayvideotable_datetime";
		public static final String DATA = "replayvideotable_data";
		public static final String DRAW_BLOB = "replayvideotable_draw_blob";
	}

	/**
	 * Create table command.
	 */
	private static final String CMD_CREATE_TABLE =
		"CREATE TABLE " + ReplayVideoTable.TABLE_NAME + "(" +
			Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			Columns._COUNT + " INTEGER," +
			Columns.VIDEO_ID + " INTEGER," +
			Columns.DATETIME + " INTEGER," +
			Columns.DATA + " TEXT," +
			Columns.DRAW_BLOB + " BLOB" +
		");";

	/**
	 * Public, unlike the other table names here, so code outside this package can refer to the
	 * table by name.
	 */
	public static final String TABLE_NAME = "replayvideotable";

	@Override
	public String[] getOnCreateCmd() {
		return new String[] { CMD_CREATE_TABLE };
	}
}
