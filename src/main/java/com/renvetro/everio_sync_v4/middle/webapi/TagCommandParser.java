/*
 * Parses one JSON reply from the tag web API and turns its "vals" into DataBundle entries for
 * specs, state, team table or team ids. The constructor keeps "ret" only when "ver" equals
 * API_VERSION, and keeps "vals" only when "ret" is "ok"; otherwise each getter returns null. Most
 * getters read the first element of "vals" and copy its fields into named keys. On a JSONException
 * a getter prints the trace and returns whatever it had stored up to that point.
 */
package com.renvetro.everio_sync_v4.middle.webapi;

import com.renvetro.everio_sync_v4.platform.data.DataBundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TagCommandParser implements TagWebApi {
	private static final String TAG = "EVERIO " + TagCommandParser.class.getSimpleName();
	private static final boolean D = false;

	/**
	 * result stays null unless the reply's version matches, and data stays null unless result is
	 * "ok"; every getter depends on these two fields.
	 */
	protected String result = null;
	protected JSONArray data = null;

	/**
	 * Throws IllegalArgumentException when response is null or does not parse to a JSON object,
	 * for example "[1,2]". A valid object with a different "ver" does not throw; it only leaves
	 * isSuccess false.
	 */
	TagCommandParser(String response) throws IllegalArgumentException {
		// Top Level JSONObject
		JSONObject topJo = null;

		if (response != null) try {
			JSONTokener jt = new JSONTokener(response);
			Object oimpl = jt.nextValue();
			topJo = (oimpl instanceof JSONObject) ? (JSONObject) oimpl : null;

			if(topJo != null) {
				// A missing "ver" falls back to INVALID_INTVALUE instead of throwing.
				int ver = topJo.optInt("ver", INVALID_INTVALUE);
				if (ver == API_VERSION) {
					result = topJo.optString("ret");
				}
			}
			// optJSONArray returns null when "vals" is missing or is not an array, so a successful
			// reply can still make every getter return null.
			if("ok".equals(result)) {
				data = topJo.optJSONArray("vals");
			}
		} catch(JSONException e2) {}

		if (topJo == null) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * True only when the version matched and "ret" was exactly "ok"; this does not require "vals"
	 * to be present.
	 */
	public boolean isSuccess(){
		return "ok".equals(result);
	}

	DataBundle getSpecsData() {
		// vals
		if(data == null) { return null; }

		DataBundle dbd = new DataBundle();

		try {
			// An empty "vals" makes getJSONObject(0) throw, so the method returns an empty bundle
			// rather than null.
			JSONObject jo = data.getJSONObject(0);

			putIntValue(jo, dbd, "ver");

			putStringValue(jo, dbd, "default-marker-types-ref");
			putStringValue(jo, dbd, "default-teams-ref");
			putStringValue(jo, dbd, "default-sports-ref");

			putIntValue(jo, dbd, "marker-interval-limit");
			putIntValue(jo, dbd, "person-name-disp-len");
			putIntValue(jo, dbd, "team-name-disp-len");
			putIntValue(jo, dbd, "team-mbrs-disp-count");
			putIntValue(jo, dbd, "game-title-disp-len");
			putIntValue(jo, dbd, "commands-ver");

			// commands : { "com" : "specs" }
			if( jo.has("commands") ) {
				JSONArray jarray = jo.getJSONArray("commands");
				// Entries that are not objects leave a null slot, so positions match the reply's
				// array; an object without "com" gives an empty string.
				String[] cmdList = new String[ jarray.length() ];
				for(int i = 0; i < jarray.length(); i++) {
					JSONObject cmd = jarray.optJSONObject(i);
					if (cmd != null) {
						cmdList[i] = cmd.optString("com");
					} else {
						cmdList[i] = null;
					}
				}
				dbd.putStringArray("commands", cmdList);
			}
			// marker-types-refs
			if(jo.has("marker-types-refs")) {
				JSONObject refs = jo.getJSONArray("marker-types-refs").optJSONObject(0);
				if(refs != null) {
					dbd.putString("marker-types-refs", refs.optString("tref"));
				}
			}
			// priv
			if( jo.has("priv") ) {
				JSONObject priv = jo.getJSONObject("priv");
				putIntValue(priv, dbd, "caption-disp-len");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dbd;
	}

	/**
	 * Besides copying the refs and priv flags, this derives UI flags: isGameStarted, isTiebreak,
	 * isUndoEnabled, and five enable flags computed from the arguments listed for "putmk".
	 */
	DataBundle getStateData() {
		// vals
		if(data == null) { return null; }

		DataBundle dbd = new DataBundle();

		try {
			JSONObject jo = data.getJSONObject(0);

			putIntValue(jo, dbd, "ver");

			// tref,gref,pref
			putStringValue(jo, dbd, "tref");
			putStringValue(jo, dbd, "gref");
			putStringValue(jo, dbd, "pref");

			// priv {"video-rec":false,"dev-full":false,"dev-protect":false}
			JSONObject priv = jo.optJSONObject("priv");
			if(priv != null) {
				putBooleanValue(priv, dbd, "video-rec");
				putBooleanValue(priv, dbd, "dev-full");
				putBooleanValue(priv, dbd, "dev-protect");
			}

			// commands : { "com" : "specs" }
			int[] putmkIds = null;
			String[] commands = null;
			JSONArray jCommands = jo.optJSONArray("commands");
			if(jCommands != null) {
				commands = new String[ jCommands.length() ];
				for(int i = 0; i < jCommands.length(); i++) {
					JSONObject cmd = jCommands.optJSONObject(i);
					if (cmd != null) {
						commands[i] = cmd.optString("com");
						// If several "putmk" entries appear, each one overwrites putmkIds, so the
						// args of the last one decide the enable flags.
						if("putmk".equals(commands[i])) {
							JSONArray args = cmd.optJSONArray("args");
							putmkIds = jsonArrayToIntArray(args);
						}
					} else {
						commands[i] = null;
					}
				}
				dbd.putStringArray("commands", commands);
				if(putmkIds != null) {
					dbd.putIntArray("commandsPutmkArgs", putmkIds);
				}
			}

			// markers
			JSONObject marker_GameStart = null;
			JSONObject marker_Score = null;
			JSONObject marker_Tiebreak = null;
			JSONObject marker_Caption = null;
			int[] tids = null;
			JSONArray jMarkers = jo.optJSONArray("markers");
			if(jMarkers != null) {
				tids = new int[ jMarkers.length() ];
				for(int i = 0; i < jMarkers.length(); i++) {
					JSONObject cmd = jMarkers.optJSONObject(i);
					if (cmd != null) {
						// A marker without a tid reads as 0; when several markers share a tid, the
						// later one replaces the earlier one in these variables.
						tids[i] = cmd.optInt("tid");
						if (tids[i] == TID_GAMESTART) {
							marker_GameStart = cmd; // gids / nprms / comment
						} else if (tids[i] == TID_CURRENT_SCORE) {
							marker_Score = cmd;
						} else if (tids[i] == TID_TBSTART) {
							marker_Tiebreak = cmd;
						} else if (tids[i] == TID_CAPTION) {
							marker_Caption = cmd; // comment
						}
					}
				}
				dbd.putIntArray("markers", tids);
			}

			if(marker_GameStart != null) {
				int[] gids = jsonArrayToIntArray(marker_GameStart.optJSONArray("gids"));
				if (gids != null) {
					dbd.putIntArray("gids", gids);
				}
				JSONArray nprms = marker_GameStart.optJSONArray("nprms");
				if (nprms != null) {
					// Only nprms[0] is read, matching the single sportsId that the game-start
					// builder writes; an empty array yields 0.
					dbd.putInt("sportsId", nprms.optInt(0));
				}
				dbd.putString("gameTitle", marker_GameStart.optString("comment"));
			}
			// scores
			if(marker_Score != null) {
				JSONArray nprms = marker_Score.optJSONArray("nprms");
				if (nprms != null) {
					dbd.putIntArray("scores", jsonArrayToIntArray(nprms));
				}
			}
			// tiebreak
			if(marker_Tiebreak != null) {
				dbd.putBool("isTiebreak", true);
			} else {
				dbd.putBool("isTiebreak", false);
			}

			// captionComment
			if(marker_Caption != null) {
				// getString throws when the caption marker has no "comment", and the catch then
				// skips every flag set below, including isGameStarted and isUndoEnabled.
				dbd.putString("captionComment", marker_Caption.getString("comment"));
			}

			// ゲーム開始中か
			if(tids != null) {
				boolean isGameStarted = false;
				for(int tid : tids) {
					if(tid == TID_GAMESTART) {
						isGameStarted = true; // ゲーム開始中
						break;
					}
				}

				dbd.putBool("isGameStarted", isGameStarted);
			} else {
				dbd.putBool("isGameStarted", false);
			}

			// UNDOボタン
			boolean isUndoEnabled;
			// Undo is enabled only when the commands list names "rmprmk"; a missing commands array
			// disables it.
			if(commands != null) {
				boolean undoFlg = false;
				for(String com : commands) {
					if("rmprmk".equals(com)) {
						undoFlg = true;
						break;
					}
				}
				isUndoEnabled = undoFlg;
			} else {
				isUndoEnabled = false;
			}
			dbd.putBool("isUndoEnabled", isUndoEnabled);
			// If the putmk args list TID_SCORE, isScoreEnabled is false and the other four flags
			// are true; with no putmk args, all five flags are false.
			dbd.putBool("isMarkEnabled", isButtonEnabled(putmkIds, TID_CHECK));
			dbd.putBool("isGameStartEnabled", isButtonEnabled(putmkIds, TID_GAMESTART));
			dbd.putBool("isGameEndEnabled", isButtonEnabled(putmkIds, TID_GAMEEND));
			dbd.putBool("isScoreEnabled", isButtonEnabled(putmkIds, TID_SCORE));
			dbd.putBool("isCaptionEnabled", isButtonEnabled(putmkIds, TID_CAPTION));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dbd;
	}

	/**
	 * Stores each team under keys suffixed with its gid, so gid 7 gives "names.7", "color.7" and
	 * "mbrs.7"; all gids are stored under "gids" in reply order.
	 */
	DataBundle getTeamTableData() {
		// vals
		if(data == null) { return null; }

		DataBundle dbd = new DataBundle();

		try {
			JSONObject jo = data.getJSONObject(0);

			putIntValue(jo, dbd, "ver");

			// rev,id
			putIntValue(jo, dbd, "rev");
			putStringValue(jo, dbd, "id");

			// teams [ { "gid", "names", "color", "mbrs" }, ... ]
			JSONArray teams = jo.getJSONArray("teams");
			if(teams != null) {
				int[] ids = new int[teams.length()];
				for(int i = 0; i < teams.length(); i++) {
					JSONObject team = teams.optJSONObject(i);
					if(team != null) {
						// A team entry that is not an object leaves its slot at 0; a team without
						// "gid" is keyed by INVALID_INTVALUE. A team without "names" makes
						// getJSONArray throw, which ends the loop and leaves "gids" unset.
						ids[i] = team.optInt("gid", INVALID_INTVALUE);
						// names, color
						String[] names = jsonArrayToStringArray(team.getJSONArray("names"));
						String color = team.optString("color");
						String key_names = "names." + ids[i];
						String key_color = "color."+ ids[i];
						dbd.putStringArray(key_names, names);
						dbd.putString(key_color, color);
						// mbrs
						JSONArray mbrs = team.optJSONArray("mbrs");
						if(mbrs != null) {
							String[] mbrlist = new String[mbrs.length()];
							for(int j = 0; j < mbrlist.length; j++) {
								JSONObject mbr = mbrs.optJSONObject(j);
								if(mbr != null) {
									mbrlist[j] = mbr.optString("name");
								}
							}
							String key_mbrs = "mbrs." + ids[i];
							dbd.putStringArray(key_mbrs, mbrlist);
						}
					}
				}
				dbd.putIntArray("gids", ids);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dbd;
	}

	/**
	 * Unlike the other getters, this reads "vals" itself as a flat list of integer ids.
	 */
	DataBundle getTeamIdData(){
		if(data == null) { return null; }

		DataBundle dbd = new DataBundle();

		int[] ids = jsonArrayToIntArray(data);
		if(ids != null) {
			dbd.putIntArray("gids", ids);
		}

		return dbd;
	}

	/**
	 * Returns true only when cmds is non-null and does not contain tid; a null list gives false.
	 */
	private boolean isButtonEnabled(int[] cmds, int tid) {
		if(cmds != null) {
			for(int cmd : cmds) {
				if(cmd == tid) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A missing key, or a value that cannot be read as the requested type, leaves the bundle
	 * unchanged; the same rule applies to the two helpers below, so readers must handle absent
	 * keys.
	 */
	private void putIntValue(JSONObject jo, DataBundle dbd, String key) {
		if(jo == null || dbd == null) { return; }
		try {
			dbd.putInt(key, jo.getInt(key));
		} catch(JSONException e) {
		}
	}

	private void putStringValue(JSONObject jo, DataBundle dbd, String key) {
		if(jo == null || dbd == null) { return; }
		try {
			dbd.putString(key, jo.getString(key));
		} catch(JSONException e) {
		}
	}

	private void putBooleanValue(JSONObject jo, DataBundle dbd, String key) {
		if(jo == null || dbd == null) { return; }
		try {
			dbd.putBool(key, jo.getBoolean(key));
		} catch(JSONException e) {
		}
	}

	/**
	 * Keeps the array's length: an entry that is not an int becomes INVALID_INTVALUE, so ["a", 4]
	 * gives [INVALID_INTVALUE, 4]. A null input gives null.
	 */
	private int[] jsonArrayToIntArray(JSONArray jarray) {
		if(jarray != null) {
			int[] idcs = new int[jarray.length()];
			for(int i = 0; i < jarray.length(); i++) {
				try {
					idcs[i] = jarray.getInt(i);
				} catch (JSONException e) {
					idcs[i] = INVALID_INTVALUE;
				}
			}
			return idcs;
		} else {
			return null;
		}
	}

	/**
	 * Follows the same length-keeping rule, with null for any entry that getString rejects.
	 */
	private String[] jsonArrayToStringArray(JSONArray jarray) {
		if(jarray != null) {
			String[] arrStr = new String[jarray.length()];
			for(int i = 0; i < jarray.length(); i++) {
				try {
					arrStr[i] = jarray.getString(i);
				} catch (JSONException e) {
					arrStr[i] = null;
				}
			}
			return arrStr;
		} else {
			return null;
		}
	}

}
