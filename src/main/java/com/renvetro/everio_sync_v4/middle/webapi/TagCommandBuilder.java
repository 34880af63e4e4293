/*
 * Builds the request for each tag web API command as a three-element array holding the API path,
 * the JSON body text and the content type. Every method fills a JSONObject with "ver" set to
 * API_VERSION and "com" set to the command name, adds any arguments under "args", and passes the
 * serialized text to toStringPost. Marker requests all use the "putmk" command and differ only in
 * the tid and in the gids, nprms or comment fields they attach. If a JSONException occurs, its
 * trace is printed and the method returns null instead of an array, so callers must check for
 * null.
 */
package com.renvetro.everio_sync_v4.middle.webapi;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static builders and no instance state; implementing TagWebApi gives access to
 * API_VERSION and the TID_ constants used below.
 */
class TagCommandBuilder implements TagWebApi {
    private static final String TAG = TagCommandBuilder.class.getSimpleName();
    private static final boolean D = false;

    /**
     * All seven path constants hold the same CGI path; each builder passes its own constant to
     * toStringPost as the first element of the result.
     */
    private static final String API_CMD = "/cgi-bin/vtag.cgi";
    private static final String API_GETDOC = "/cgi-bin/vtag.cgi";
    private static final String API_PUTMK = "/cgi-bin/vtag.cgi";
    private static final String API_RMPRMK = "/cgi-bin/vtag.cgi";
    private static final String API_SETTEAM = "/cgi-bin/vtag.cgi";
    private static final String API_SPECS = "/cgi-bin/vtag.cgi";
    private static final String API_STATE = "/cgi-bin/vtag.cgi";

    private static final String TYPE_APPLICATION_JSON = "application/json";
    /**
     * Sent as the third element of every result, since each body is JSON text.
     */
    private static final String CONTENT_TYPE = TYPE_APPLICATION_JSON;

    /**
     * The specs request has no "args" key, only the version and the command name.
     */
    static String[] toStringGetSpecs() {
        String[] postdata = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("ver", API_VERSION);
            jo.put("com", "specs");

            postdata = toStringPost(API_SPECS, jo.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postdata;
    }

    /**
     * Same shape as the specs request but with "com" set to "state"; no arguments are sent.
     */
    static String[] toStringGetState() {
        String[] postdata = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("ver", API_VERSION);
            jo.put("com", "state");

            postdata = toStringPost(API_STATE, jo.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postdata;
    }

    /**
     * The id is sent as a string and is the only element of "args", unlike the integer tid of
     * toStringPutMarker.
     */
    static String[] toStringGetTeamTable(String tid) {
        String[] postdata = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("ver", API_VERSION);
            jo.put("com", "getdoc");

            JSONArray args = new JSONArray();
            args.put(tid);
            jo.put("args", args);

            postdata = toStringPost(API_GETDOC, jo.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postdata;
    }

    /**
     * Sends a marker whose only field is the given tid, wrapped as a one-object "args" array.
     */
    static String[] toStringPutMarker(int tid) {
        String[] postdata = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("ver", API_VERSION);
            jo.put("com", "putmk");

            JSONObject obj = new JSONObject();
            obj.put("tid", tid);
            JSONArray args = new JSONArray();
            args.put(obj);
            jo.put("args", args);

            postdata = toStringPost(API_PUTMK, jo.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postdata;
    }

    /**
     * チーム情報を登録 (setteam)
     */
    static String[] toStringSetTeam(String[] names, String colorARGB, String[] mbrs) {
        // names must not be null, because Arrays.asList on a null array throws
        // NullPointerException and this method does not catch it. When mbrs is null the "mbrs" key
        // is left out; otherwise each member becomes an object with a "name" field.
        String[] postdata = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("ver", API_VERSION);
            jo.put("com", "setteam");

            JSONObject obj = new JSONObject();
            obj.put("names", new JSONArray(Arrays.asList(names)));
            obj.put("color", colorARGB);
            if (mbrs != null) {
                JSONArray members = new JSONArray();
                for (String member : mbrs) {
                    // A null member is sent as an empty name, so the list keeps its length and
                    // positions; for example {"A", null} becomes [{"name":"A"},{"name":""}].
                    member = (member != null) ? member : "";
                    JSONObject person = new JSONObject();
                    person.put("name", member);
                    members.put(person);
                }
                obj.put("mbrs", members);
            }

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(obj);

            jo.put("args", jsonArray);

            postdata = toStringPost(API_SETTEAM, jo.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postdata;
    }

    /**
     * チーム情報を update
     */
    static String[] toStringUpdateTeam(int gid, String[] names, String colorARGB, String[] mbrs) {
        // Sends the same "setteam" command as toStringSetTeam; the only difference in the body is
        // the "gid" field naming the team, and the same null rules for names and mbrs apply.
        String[] postdata = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("ver", API_VERSION);
            jo.put("com", "setteam");

            JSONObject obj = new JSONObject();
            obj.put("gid", gid);
            obj.put("names", new JSONArray(Arrays.asList(names)));
            obj.put("color", colorARGB);
            if (mbrs != null) {
                JSONArray members = new JSONArray();
                for (String member : mbrs) {
                    member = (member != null) ? member : "";
                    JSONObject person = new JSONObject();
                    person.put("name", member);
                    members.put(person);
                }
                obj.put("mbrs", members);
            }

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(obj);

            jo.put("args", jsonArray);

            postdata = toStringPost(API_SETTEAM, jo.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postdata;
    }

    /**
     * STARTマーカの付加 試合開始
     * putmk
     */
    static String[] toStringPutGameStart(int sportsId, String title, int gid1, int gid2) {
        String[] postdata = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("ver", API_VERSION);
            jo.put("com", "putmk");

            JSONObject obj = new JSONObject();
            // gids holds the two team ids in the order given, and nprms carries sportsId as its
            // single element; TagCommandParser.getStateData reads gids, nprms[0] as sportsId and
            // comment as gameTitle back from a TID_GAMESTART marker.
            obj.put("tid", TID_GAMESTART);
            obj.put("comment", title);

            JSONArray gids = new JSONArray();
            gids.put(gid1);
            gids.put(gid2);
            obj.put("gids", gids);

            JSONArray sports = new JSONArray();
            sports.put(sportsId);
            obj.put("nprms", sports);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(obj);

            jo.put("args", jsonArray);

            postdata = toStringPost(API_PUTMK, jo.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postdata;
    }

    /**
     * Only the tid is sent; the game-end marker carries no teams, numbers or comment.
     */
    static String[] toStringPutGameEnd() {
        String[] postdata = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("ver", API_VERSION);
            jo.put("com", "putmk");

            JSONObject obj = new JSONObject();
            obj.put("tid", TID_GAMEEND);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(obj);

            jo.put("args", jsonArray);

            postdata = toStringPost(API_PUTMK, jo.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postdata;
    }

    /**
     * タイブレーク 開始
     */
    static String[] toStringPutTiebreakStart() {
        String[] postdata = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("ver", API_VERSION);
            jo.put("com", "putmk");

            JSONObject obj = new JSONObject();
            // Only the tid distinguishes the tiebreak start and end markers from the game-end
            // marker.
            obj.put("tid", TID_TBSTART);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(obj);

            jo.put("args", jsonArray);

            postdata = toStringPost(API_PUTMK, jo.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postdata;
    }

    /**
     * タイブレーク 終了
     */
    static String[] toStringPutTiebreakEnd() {
        String[] postdata = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("ver", API_VERSION);
            jo.put("com", "putmk");

            JSONObject obj = new JSONObject();
            obj.put("tid", TID_TBEND);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(obj);

            jo.put("args", jsonArray);

            postdata = toStringPost(API_PUTMK, jo.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postdata;
    }

    /**
     * 得点加算
     */
    static String[] toStringPutAddScore(int pointCount, int gid, int nprm1, int nprm2, int nprm3) {
        String[] postdata = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("ver", API_VERSION);
            jo.put("com", "putmk");

            JSONObject obj = new JSONObject();
            obj.put("tid", TID_SCORE);

            JSONArray gids = new JSONArray();
            gids.put(gid);
            obj.put("gids", gids);

            // nprms には先頭から pointCount 個 (最大3) の値を入れる
            JSONArray nprms = new JSONArray();
            // Values are taken in order and never skipped, so pointCount 2 gives [nprm1, nprm2], 0
            // or less gives an empty array, and anything above 3 still gives three values.
            if (1 <= pointCount) nprms.put(nprm1);
            if (2 <= pointCount) nprms.put(nprm2);
            if (3 <= pointCount) nprms.put(nprm3);
            obj.put("nprms", nprms);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(obj);

            jo.put("args", jsonArray);

            postdata = toStringPost(API_PUTMK, jo.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postdata;
    }

    /**
     * スコア編集
     */
    static String[] toStringPutEditScore(int type, int gid0, int set0, int point0, int gid1, int set1, int point1) {
        String[] postdata = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("ver", API_VERSION);
            jo.put("com", "putmk");

            JSONObject obj = new JSONObject();
            obj.put("tid", TID_SCORE);

            JSONArray gids = new JSONArray();
            gids.put(gid0);
            gids.put(gid1);
            obj.put("gids", gids);

            // Type 1 sends [point0, point1]; type 2 appends the set counts, so points 3 and 5 with
            // sets 1 and 0 give [3, 5, 1, 0]. Any other type sends an empty nprms and drops all
            // four values. The gids keep the same order as the values, gid0 then gid1.
            JSONArray nprms = new JSONArray();
            if (type == 1) {
                nprms.put(point0);
                nprms.put(point1);
            } else if (type == 2) {
                nprms.put(point0);
                nprms.put(point1);
                nprms.put(set0);
                nprms.put(set1);
            }
            obj.put("nprms", nprms);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(obj);

            jo.put("args", jsonArray);

            postdata = toStringPost(API_PUTMK, jo.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postdata;
    }

    /**
     * キャプション付加
     */
    static String[] toStringPutCaption(String caption) {
        String[] postdata = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("ver", API_VERSION);
            jo.put("com", "putmk");

            JSONObject obj = new JSONObject();
            // The caption text goes in "comment"; getStateData in the parser reads it back as
            // captionComment from a TID_CAPTION marker.
            obj.put("tid", TID_CAPTION);
            obj.put("comment", caption);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(obj);

            jo.put("args", jsonArray);

            postdata = toStringPost(API_PUTMK, jo.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postdata;
    }

    /**
     * Sends "rmprmk" with no arguments; getStateData enables undo only when the state reply's
     * commands include "rmprmk".
     */
    static String[] toStringUndo() {
        String[] postdata = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("ver", API_VERSION);
            jo.put("com", "rmprmk");

            postdata = toStringPost(API_RMPRMK, jo.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postdata;
    }

    /**
     * @return String[]{ apipath, postdata(for request body), content-type }
     */
    private static String[] toStringPost(String api, String body) {
        // The element order is fixed, so callers read the path from index 0, the body from index 1
        // and the content type from index 2.
        return new String[]{ api, body, CONTENT_TYPE };
    }

}
