/*
 * Stores teams and players in an SQLite database file named by DB_NAME, opened through
 * DatabaseOpenHelper. Each public method opens the database (writable for insert, update and
 * delete, readable for queries), runs one statement, then closes the database and the helper in
 * finally, so no connection stays open between calls. SQLiteException is rethrown as IOException.
 * Team and Player hold one row each: they are built from a cursor row, turned into ContentValues
 * for insert and update, and their id selects the row to update or delete. Every call reassigns
 * the shared fields mDb and mCursor, so calls on one instance must not overlap.
 */
package com.renvetro.everio_sync_v4.platform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TagDatabase {
	private static final String TAG = "EVERIO TagDatabase";
	private static final boolean D = false;

	private static final String DB_NAME = "teamsDB";
	private final DatabaseOpenHelper mHelper;
	/**
	 * Non-null only while a method is running; every method's finally resets both fields to null.
	 */
	private SQLiteDatabase mDb;
	private Cursor mCursor;

	/**
	 * Row holder for the team table. gid is never read from the cursor, so it stays -1 unless
	 * copy() carries it over. teamId is the _ID that updateTeam and deleteTeam match on.
	 */
	static public class Team {
		// TeamTable DBレコード番号 新規追加は-1
		int gid = -1;
		// TeamTable DBID
		public int teamId = -1;
		// チーム名
		public String name = null;
		// 色
		public String color = null;
		// 選手名を"\n"で連結した文字列(最終番も"\n"終端)
		public String players = null;

		/**
		 * The cursor must already be on a row and must include the _ID, NAME, COLOR and PLAYERS
		 * columns, which the null projection in getTeam provides. A null cursor leaves every field
		 * at its default.
		 */
		Team(Cursor cursor) {
			this();
			if (cursor != null) {
				// TeamTable DBID
				teamId = cursor.getInt(cursor.getColumnIndex(TagTeamTable.Columns._ID));
				// チーム名
				name = cursor.getString(cursor.getColumnIndex(TagTeamTable.Columns.NAME));
				// 色
				color = cursor.getString(cursor.getColumnIndex(TagTeamTable.Columns.COLOR));
				// 選手名を"\n"で連結した文字列
				players = cursor.getString(cursor.getColumnIndex(TagTeamTable.Columns.PLAYERS));
			}
		}

		public Team() {
			name = null;
			color = null;
			players = null;
		}

		/**
		 * Newlines in players become commas, so "A\nB\n" prints as "A,B,".
		 */
		public String toString() {
			String ret = "gid=" + String.format("%d", gid);
			ret += " teamId=" + String.format("%d", teamId);
			ret += " name=" + name;
			ret += " color=" + color;
			ret += " players=";
			if (players == null) {
				ret += "null";
			} else {
				ret += players.replace("\n", ",");
			}
			return ret;
		}

		/**
		 * A null name is left out, so an update keeps the stored name. A null color or players is
		 * written as an explicit NULL, so an update clears it. _ID is never included, so an insert
		 * gets an auto-assigned id and an update cannot change the id.
		 */
		ContentValues toContentValues() {
			ContentValues values = new ContentValues();
			if (name != null) {
				values.put(TagTeamTable.Columns.NAME, name);
			}
			if (color == null) {
				values.putNull(TagTeamTable.Columns.COLOR);
			} else {
				values.put(TagTeamTable.Columns.COLOR, color);
			}
			if (players == null) {
				values.putNull(TagTeamTable.Columns.PLAYERS);
			} else {
				values.put(TagTeamTable.Columns.PLAYERS, players);
			}
			return values;
		}

		/**
		 * Strings are immutable, so sharing the references gives an independent copy. A null
		 * players stays null because the no-argument constructor sets it.
		 */
		public Team copy() {
			Team team = new Team();
			team.gid = this.gid;
			team.teamId = this.teamId;
			if (name != null) {
				team.name = name;
			} else {
				team.name = null;
			}
			if (color != null) {
				team.color = color;
			} else {
				team.color = null;
			}
			if (players != null) {
				team.players = players;
			}
			return team;
		}

		/**
		 * 各プレイヤーの名前を "\n" を使用して連結したStringの設定
		 * @param name 各プレイヤーの名前
		 */
		public void setPlayersArray( String[] name ) {
			// Each element is followed by "\n", and a null element becomes an empty line. For
			// example, {"A",null,"B"} gives "A\n\nB\n", and an empty array gives "".
			if (name != null) {
				// 配列を、 "\n" を使用して連結したStringを取得。
				StringBuilder sb = new StringBuilder();
				for (String n : name) {
					if (n != null) {
						sb.append(n);
					}
					sb.append("\n");
				}
				this.players = sb.toString();
			} else {
				this.players = null;
			}
		}

		/**
		 * 各プレイヤーの名前を "\n" で区切った配列の取得
		 * @return 各プレイヤーの名前の配列。未設定または空の場合はnull
		 */
		public String[] getPlayersArray() {
			String[] split = null;
			// split drops trailing empty strings, so "A\n\nB\n" gives {"A","","B"}, but {"A",null}
			// stored as "A\n\n" comes back as {"A"}. An empty string returns null rather than a
			// one-element array.
			if ((players != null) && ! players.equals("")) {
				 split = players.split("\n");
			}
			return split;
		}
	};

	/**
	 * Row holder for the player table. playerId is the _ID matched by updatePlayer and
	 * deletePlayer, and it stays -1 until read from a cursor.
	 */
	static public class Player {
		// PlayerTable DBID 新規追加は-1
		int playerId = -1;
		public String name = null;

		/**
		 * The cursor must be on a row that has both the _ID and NAME columns.
		 */
		Player(Cursor cursor) {
			this();
			if (cursor != null) {
				playerId = cursor.getInt(cursor.getColumnIndex(TagPlayerTable.Columns._ID));
				name = cursor.getString(cursor.getColumnIndex(TagPlayerTable.Columns.NAME));
			}
		}

		public Player() {
			name = null;
		}

		/**
		 * Only the name is written. A null name gives empty values, and _ID is never included.
		 */
		ContentValues toContentValues() {
			ContentValues values = new ContentValues();
			if (name != null) {
				values.put(TagPlayerTable.Columns.NAME, name);
			}
			return values;
		}

		public Player copy() {
			Player player = new Player();
			if (name != null) {
				player.name = name;
			} else {
				player.name = null;
			}
			player.playerId = this.playerId;
			return player;
		}
	};

	/**
	 * Only the path is resolved here. The database is not opened until a method runs.
	 */
	public TagDatabase(Context context) {
		File dbPath = context.getDatabasePath(DB_NAME);
		mHelper = new DatabaseOpenHelper(context, dbPath.toString());
		mDb = null;
		mCursor = null;
	}

	/**
	 * チーム情報をDBへ追加する
	 * @param team チーム情報
	 * 		登録するのでteamIdはダミー値でいい。
	 * @throws IOException DBエラー
	 */
	public void insertTeam(Team team) throws IOException {
		// A null team is ignored without error, and the database is not opened.
		if (team == null) { return ; }
		try {
			// DBIDは自動発番
			//DBをwritableでオープンする
			mDb = mHelper.getWritableDatabase();
			if (mDb != null) {
				// insertOrThrow throws on failure instead of returning -1, so a failed insert
				// reaches the catch block and is rethrown as an IOException.
				mDb.insertOrThrow(TagTeamTable.TABLE_NAME, null,
						team.toContentValues());
			}
		} catch (SQLiteException e) {
			// The connection is closed before rethrowing. finally then runs as well, but mDb is
			// already null, so only the helper is closed a second time.
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;

			throw new IOException(e.toString());
		} finally {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;
		}
	}

	/**
	 * チーム情報をDBで更新する
	 * @param team チーム情報
	 * @throws IOException DBエラー
	 */
	public void updateTeam(Team team) throws IOException {
		if (team == null) return;

		try {
			// DBIDで何行更新するという処理を行う。
			String where = TagTeamTable.Columns._ID + " = " + team.teamId;

			mDb = mHelper.getWritableDatabase();
			if (mDb != null) {
				// The number of changed rows is ignored, so a missing row is not reported as an
				// error.
				mDb.update(TagTeamTable.TABLE_NAME, team.toContentValues(), where, null);
			}
		} catch (SQLiteException e) {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;

			throw new IOException(e.toString());
		} finally {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;
		}
	}

	/**
	 * チーム情報をDBから削除する
	 * @param team チーム情報
	 * @throws IOException DBエラー
	 */
	public void deleteTeam(Team team) throws IOException {
		if (team == null) return;
		try {
			// DBIDで何行削除するという処理を行う。
			String where = TagTeamTable.Columns._ID + " = " + team.teamId;

			mDb = mHelper.getWritableDatabase();
			if (mDb != null) {
				// As with update, a teamId that matches no row deletes nothing and raises no
				// error.
				mDb.delete(TagTeamTable.TABLE_NAME, where, null);
			}
		} catch (SQLiteException e) {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;

			throw new IOException(e.toString());
		} finally {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;
		}
	}

	/**
	 * チーム名からチーム情報を取得する。
	 * @param name チーム名
	 * @return チーム情報
	 * @throws IOException DBエラー
	 */
	public Team getTeam( String name ) throws IOException {
		// A null name returns null at once, without opening the database.
		if (name == null) return null;

		Team team = null;
		try {
			// チーム名称のみで検索
			String selection = TagTeamTable.Columns.NAME + " = " + quote(name);

			mDb = mHelper.getReadableDatabase();
			if (mDb != null) {
				// Rows are ordered by _ID, so if several teams share a name, the one with the
				// lowest id is returned.
				mCursor = mDb.query(TagTeamTable.TABLE_NAME, null, selection, null,
						null, null, TagTeamTable.Columns._ID);
				// ※存在しない場合はnull
				if (mCursor != null) {
					if (mCursor.moveToFirst()) {
						team = new Team(mCursor);
					}
					mCursor.close();
				}
			}
		} catch (SQLiteException e) {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;
			mCursor = null;

			throw new IOException(e.toString());
		} finally {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;
			mCursor = null;
		}

		return team;
	}

	/**
	 * チームIDからチーム情報を取得する。
	 * @param id チームID
	 * @return チーム情報
	 * @throws IOException DBエラー
	 */
	public Team getTeam( int id ) throws IOException {
		Team team = null;
		try {
			// チームIDのみで検索
			String selection = TagTeamTable.Columns._ID + " = " + id;

			mDb = mHelper.getReadableDatabase();
			if (mDb != null) {
				mCursor = mDb.query(TagTeamTable.TABLE_NAME, null, selection, null,
						null, null, TagTeamTable.Columns._ID);
				// ※存在しない場合はnull
				if (mCursor != null) {
					// An empty result leaves team null, so a missing id returns null rather than
					// throwing.
					team = mCursor.moveToFirst() ? (new Team(mCursor)) : null;
					mCursor.close();
				}
			}
		} catch (SQLiteException e) {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;
			mCursor = null;

			throw new IOException(e.toString());
		} finally {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;
			mCursor = null;
		}
		return team;
	}

	/**
	 * 全てのチーム名を取得する。
	 * @return 全てのチーム名
	 * @throws IOException DBエラー
	 */
	public String[] getTeamNames() throws IOException {
		// Stays null when the table has no rows, so callers get null rather than an empty array.
		String[] teamNames = null;
		try {
			mDb = mHelper.getReadableDatabase();
			if (mDb != null) {
				// Only the NAME column is fetched, and names come back in _ID order.
				mCursor = mDb.query(TagTeamTable.TABLE_NAME, new String[] { TagTeamTable.Columns.NAME }, null,
						null, null, null, TagTeamTable.Columns._ID);
				if (mCursor != null) {
					if (mCursor.moveToFirst()) {
						List<String> _teamNames = new ArrayList<String>();
						do {
							_teamNames.add(mCursor.getString(mCursor.getColumnIndex(TagTeamTable.Columns.NAME)));
						} while (mCursor.moveToNext());
						teamNames = _teamNames.toArray(new String[0]);
					}
					mCursor.close();
				}
			}
		} catch (SQLiteException e) {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;
			mCursor = null;

			throw new IOException(e.toString());
		} finally {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;
			mCursor = null;
		}
		return teamNames;
	}

	/**
	 * 選手をDBへ追加する
	 * 		登録するのでplayerIdはダミー値でいい。
	 * @param player 選手
	 * @throws IOException DBエラー
	 */
	public void insertPlayer(Player player) throws IOException {
		// A null player is ignored without error, and the database is not opened.
		if (player == null) { return ; }
		try {
			// DBIDは自動発番
			//DBをwritableでオープンする
			mDb = mHelper.getWritableDatabase();
			if (mDb != null) {
				mDb.insertOrThrow(TagPlayerTable.TABLE_NAME, null,
						player.toContentValues());
			}
		} catch (SQLiteException e) {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;

			throw new IOException(e.toString());
		} finally {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;
		}
	}

	/**
	 * 選手をDBで更新する
	 * @param player 選手
	 * @throws IOException DBエラー
	 */
	public void updatePlayer(Player player) throws IOException {
		if (player == null) return;

		try {
			// DBIDで何行更新するという処理を行う。
			String where = TagPlayerTable.Columns._ID + " = " + player.playerId;

			mDb = mHelper.getWritableDatabase();
			if (mDb != null) {
				mDb.update(TagPlayerTable.TABLE_NAME, player.toContentValues(), where, null);
			}
		} catch (SQLiteException e) {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;

			throw new IOException(e.toString());
		} finally {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;
		}
	}

	/**
	 * 選手をDBで削除する
	 * @param player 選手
	 * @throws IOException DBエラー
	 */
	public void deletePlayer(Player player) throws IOException {
		if (player == null) return;

		try {
			// DBIDで何行削除するという処理を行う。
			String where = TagPlayerTable.Columns._ID + " = " + player.playerId;

			mDb = mHelper.getWritableDatabase();
			if (mDb != null) {
				mDb.delete(TagPlayerTable.TABLE_NAME, where, null);
			}
		} catch (SQLiteException e) {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;

			throw new IOException(e.toString());
		} finally {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;
		}
	}

	/**
	 * 選手をDBから取得する
	 * @param name 選手名
	 * @return 選手
	 * @throws IOException DBエラー
	 */
	public Player getPlayer(String name) throws IOException {
		Player player = null;
		try {
			// The name is quoted the same way as in getTeam(String).
			String selection = TagPlayerTable.Columns.NAME + " = " + quote(name);

			mDb = mHelper.getReadableDatabase();
			if (mDb != null) {
				mCursor = mDb.query(TagPlayerTable.TABLE_NAME, null, selection, null,
						null, null, TagPlayerTable.Columns._ID);
				// ※なければnullが入る。
				if (mCursor != null) {
					// When names repeat, the row with the lowest _ID is returned, because the
					// result is sorted by _ID.
					player = mCursor.moveToFirst() ? (new Player(mCursor)) : null;
					mCursor.close();
				}
			}
		} catch (SQLiteException e) {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;
			mCursor = null;

			throw new IOException(e.toString());
		} finally {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;
			mCursor = null;
		}
		return player;
	}

	/**
	 * 全選手をDBから取得する
	 * @return 全選手
	 * @throws IOException DBエラー
	 */
	public ArrayList<Player> getPlayers() throws IOException {
		// Stays null when the player table is empty, not an empty list.
		ArrayList<Player> players = null;
		try {
			mDb = mHelper.getReadableDatabase();
			if (mDb != null) {
				mCursor = mDb.query(TagPlayerTable.TABLE_NAME, null, null,
						null, null, null, TagPlayerTable.Columns._ID);
				if (mCursor != null) {
					if (mCursor.moveToFirst()) {
						players = new ArrayList<Player>();
						do {
							// Each Player reads the current cursor row before moveToNext advances
							// it.
							Player player = new Player(mCursor);
							players.add(player);
						} while (mCursor.moveToNext());
					}
					mCursor.close();
				}
			}
		} catch (SQLiteException e) {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;
			mCursor = null;

			throw new IOException(e.toString());
		} finally {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;
			mCursor = null;
		}
		return players;
	}

	/**
	 * 全選手名をDBから取得する
	 * @return 全選手名
	 * @throws IOException DBエラー
	 */
	public String[] getPlayerNames() throws IOException {
		// Null when there are no players; otherwise the names are in _ID order.
		String[] playerNames = null;
		try {
			mDb = mHelper.getReadableDatabase();
			if (mDb != null) {
				mCursor = mDb.query(TagPlayerTable.TABLE_NAME,
						new String[] { TagPlayerTable.Columns.NAME },
						null, null, null, null, TagPlayerTable.Columns._ID);
				if (mCursor != null) {
					if (mCursor.moveToFirst()) {
						List<String> _playerNames = new ArrayList<String>();
						do {
							_playerNames.add(mCursor.getString(
									mCursor.getColumnIndex(TagPlayerTable.Columns.NAME)));
						} while (mCursor.moveToNext());
						playerNames = _playerNames.toArray(new String[0]);
					}
					mCursor.close();
				}

			}
		} catch (SQLiteException e) {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;
			mCursor = null;

			throw new IOException(e.toString());
		} finally {
			if (mDb != null) mDb.close();
			mHelper.close();
			mDb = null;
			mCursor = null;
		}
		return playerNames;
	}

	/**
	 * Wraps the string in single quotes and doubles each embedded quote, so O'Neil becomes
	 * 'O''Neil'.
	 */
	private String quote(String str) {
		return "'" + str.replace("'", "''") + "'";
	}

}
