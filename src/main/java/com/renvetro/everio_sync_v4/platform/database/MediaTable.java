/*
 * Defines the SQLite schema for media rows, each with a format id, text datetime, integer index,
 * duration, digest count and a thumbnail blob, plus a separate index on the index column.
 * getOnCreateCmd returns both statements together for BaseTable setup.
 */
package com.renvetro.everio_sync_v4.platform.database;

import android.provider.BaseColumns;

public class MediaTable implements BaseTable {

	public interface Columns extends BaseColumns {
		public static final String FORMAT_ID = "media_table_format_id";
		public static final String DATETIME = "media_table_datetime";
		public static final String INDEX = "media_table_index";
		public static final String DURATION = "media_table_duration";
		public static final String DIGEST_COUNT = "media_table_digest_count";
		public static final String THUMBNAIL_DATA = "media_table_thumbnail_data";
	}

	/**
	 * The forward reference to TABLE_NAME works because that field is a compile-time constant
	 * inlined here.
	 */
	private static final String CMD_CREATE_TABLE =
		"CREATE TABLE " + MediaTable.TABLE_NAME + "(" +
			Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			Columns._COUNT + " INTEGER," +
			Columns.FORMAT_ID + " INTEGER," +
			Columns.DATETIME + " TEXT," +
			Columns.INDEX + " INTEGER," +
			Columns.DURATION + " INTEGER," +
			Columns.DIGEST_COUNT + " INTEGER," +
			Columns.THUMBNAIL_DATA + " BLOB" +
		");";

	private static final String INDEX_NAME = "MediaIndex";

	/**
	 * Lets lookups and ordering by media_table_index use the index instead of scanning the whole
	 * table.
	 */
	private static final String CMD_CREATE_INDEX =
		"CREATE INDEX " + INDEX_NAME + " ON " + MediaTable.TABLE_NAME +
		"(" + MediaTable.Columns.INDEX + ");";

	static final String TABLE_NAME = "MediaTable";

	@Override
	public String[] getOnCreateCmd() {
		// CREATE INDEX fails unless the table already exists, so the table command has to stay at
		// element 0, ahead of the index.
		String[] commands = new String[2];
		commands[0] = CMD_CREATE_TABLE;
		commands[1] = CMD_CREATE_INDEX;
		return commands;
	}

}
