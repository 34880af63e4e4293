/*
 * Defines a SQLite table of player names and seeds it with four fixed rows, P01 to P04, as soon as
 * it is created. getOnCreateCmd returns the CREATE TABLE statement followed by the four inserts,
 * each string built by String.format when the class initializes.
 */
package com.renvetro.everio_sync_v4.platform.database;

import android.provider.BaseColumns;

public class TagPlayerTable implements BaseTable {
	/** テーブル名 */
	static final String TABLE_NAME = "PlayerTable";

	public interface Columns extends BaseColumns {
		/** 選手 */
		public static final String NAME = "player_table_name";
	}

	/** create table文。	all one-liner指定する。 */
	private static final String CMD_CREATE_TABLE = String.format(
				"CREATE TABLE %s (%s %s, %s %s);",
				TABLE_NAME, //テーブル名
				Columns._ID, //Databaseレコード番号
				"INTEGER PRIMARY KEY AUTOINCREMENT",
				Columns.NAME, //文字列名
				"TEXT NOT NULL"
			);
	/** table内容を初期化する。insert文。 all one-liner指定する。 */
	private static final String CMD_INIT_RECORD_0 = String.format(
			"insert into %s ( %s ) values ( '%s' );",
			TABLE_NAME, //テーブル名
			Columns.NAME, //列名選手
			"P01" //初期要素
			);
	/**
	 * Each insert names only the name column, so SQLite assigns _id; on a fresh table the seeds
	 * get ids 1 to 4 in this order.
	 */
	private static final String CMD_INIT_RECORD_1 = String.format(
			"insert into %s ( %s ) values ( '%s' );",
			TABLE_NAME, //テーブル名
			Columns.NAME, //列名選手
			"P02" //初期要素
			);
	private static final String CMD_INIT_RECORD_2 = String.format(
			"insert into %s ( %s ) values ( '%s' );",
			TABLE_NAME, //テーブル名
			Columns.NAME, //列名選手
			"P03" //初期要素
			);
	private static final String CMD_INIT_RECORD_3 = String.format(
			"insert into %s ( %s ) values ( '%s' );",
			TABLE_NAME, //テーブル名
			Columns.NAME, //列名選手
			"P04" //初期要素
			);

	@Override
	public String[] getOnCreateCmd() {
		// テーブル作成後、初期レコードを一括登録する。
		return new String[] { CMD_CREATE_TABLE,CMD_INIT_RECORD_0,CMD_INIT_RECORD_1,CMD_INIT_RECORD_2,CMD_INIT_RECORD_3 };

	}
}
