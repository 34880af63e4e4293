/*
 * Supplies the SQL that creates the team table and seeds it with two rows. The CREATE statement
 * and both inserts are built once as static strings from the column names in Columns, and
 * getOnCreateCmd returns them in the order they must run.
 */
package com.renvetro.everio_sync_v4.platform.database;

import android.provider.BaseColumns;

public class TagTeamTable implements BaseTable {
	/** テーブル名 */
	static final String TABLE_NAME = "TeamTable";

	/**
	 * Extending BaseColumns brings in _ID, used below as the autoincrement primary key.
	 */
	public interface Columns extends BaseColumns {
		/** チーム名 */
		public static final String NAME = "team_table_name";
		/** 色 (CSSの色名) */
		public static final String COLOR = "team_table_color";
		/** 選手名を"\n"で連結した文字列 */
		public static final String PLAYERS = "team_table_players";
	}

	/** create table文。	all one-liner指定する。 */
	private static final String CMD_CREATE_TABLE = String.format(
				"CREATE TABLE %s (%s %s, %s %s, %s %s, %s %s);",
				TABLE_NAME, //テーブル名
				Columns._ID, //Databaseレコード番号
				"INTEGER PRIMARY KEY AUTOINCREMENT",
				Columns.NAME, //チーム名
				"TEXT NOT NULL",
				Columns.COLOR, //色
				"TEXT",
				Columns.PLAYERS, //選手名
				"TEXT"
			);
	/** table内容を初期化する。insert文。 all one-liner指定する。 先頭2件はデフォルトチーム(削除不可) */
	private static final String CMD_INIT_RECORD_0 = String.format(
			"insert into %s ( %s, %s ) values ( '%s', '%s' );",
			TABLE_NAME, //テーブル名
			Columns.NAME, //列名チーム名
			Columns.COLOR, //列名色
			"TEAM01", //初期要素
			"red"
			);
	/**
	 * Only NAME and COLOR are set, so PLAYERS starts as NULL and SQLite assigns _ID, giving ids 1
	 * and 2 on a new table in insert order.
	 */
	private static final String CMD_INIT_RECORD_1 = String.format(
			"insert into %s ( %s, %s ) values ( '%s', '%s' );",
			TABLE_NAME, //テーブル名
			Columns.NAME, //列名チーム名
			Columns.COLOR, //列名色
			"TEAM02", //初期要素
			"blue"
			);

	/**
	 * The CREATE statement has to run first, since both inserts target the table it makes.
	 */
	@Override
	public String[] getOnCreateCmd() {
		// テーブル作成後、初期レコードを一括登録する。
		return new String[] { CMD_CREATE_TABLE,CMD_INIT_RECORD_0,CMD_INIT_RECORD_1 };
	}
}
