/*
 * Holds, as constants, the string keys and command names used by the tag web API code, along with
 * numeric marker type ids, an invalid-number marker and an API version. It has no methods and no
 * state, so there is no call order to keep: code either implements the interface or reads its
 * fields through the type name. Java copies the values of constant strings and ints into each
 * class that uses them when that class is compiled, so a class changed here takes effect elsewhere
 * only after its users are recompiled as well.
 */
package com.renvetro.everio_sync_v4.middle.webapi;

/**
 * タグWebAPI定数.
 */
public interface TagWebApi {

    /**
     * Every field in an interface is public, static and final even without the modifiers written
     * here. Keys are matched by exact spelling, so a changed value breaks lookups against data
     * that uses the old string.
     */
    public final static String RET = "ret";

    public final static String COMMANDS = "commands";

    public final static String COMMANDS_VER = "commands-ver";

    public final static String SPECS = "specs";

    public final static String STATE = "state";

    public final static String TEAMS = "teams";

    public final static String NAME = "name";

    public final static String NAMES = "names";

    public final static String COLOR = "color";

    /**
     * The value is a short form that differs from the constant's name, so searching the code for
     * the wire key needs the abbreviation.
     */
    public final static String REMOVE_PREVMARKER = "rmprmk";

    public final static String ARGS = "args";

    public final static String TEXTS = "texts";

    public final static String REV = "rev";

    public final static String TREF = "tref";

    public final static String GET_DOCUMENT = "getdoc";

    public final static String PREF = "pref";

    public final static String PRIV = "priv";

    public final static String MBRS = "mbrs";

    public final static String NPRMS = "nprms";

    public final static String GREF = "gref";

    public final static String PUTMK_ARGS = "commandsPutmkArgs";

    public final static String PUT_MARKER = "putmk";

    public final static String SET_MTYPE = "setmtype";

    public final static String SET_TEAM = "setteam";

    public final static String TID = "tid";

    public final static String VALS = "vals";

    public final static String ID = "id";

    /**
     * TEAMIDS has the same value, gids, as GIDS further down, so the two constants select the same
     * key and can be used in place of each other.
     */
    public final static String TEAMIDS = "gids";

    public final static String E_SUCCESS = "ok";

    public final static String COMMENT = "comment";

    public final static String CAPTION_COMMENT = "captionComment";

    /**
     * 数値項目の無効値
     */
    public final static int INVALID_INTVALUE = -1;

    // -------------------------------------------- スペック関連

    /**
     * APIバージョン
     */
    public final static int API_VERSION = 1;

    /**
     * デフォルトスポーツID
     */
    public final static String DEFAULT_SPORTS_REF = "default-sports-ref";

    /**
     * デフォルトチームID
     */
    public final static String DEFAULT_TEAMS_REF = "default-teams-ref";

    /**
     * デフォルトマーカー種別ID
     */
    public final static String DEFAULT_MARKER_TYPES_REF = "default-marker-types-ref";

    /**
     * Keys in this section are lowercase words joined by hyphens, while the state section below
     * uses camelCase. A new key has to be spelled the way the other side expects, whichever style
     * that is.
     */
    public final static String MARKERS = "markers";

    public final static String MARKER_TYPES = "marker-types";

    public final static String MARKER_TYPES_REFS = "marker-types-refs";

    public final static String VIDEO_REC = "video-rec";

    public final static String MARKER_INTERVAL_LIMIT = "marker-interval-limit";

    /**
     * 画面表示文字種別
     */
    public final static String DEV_FULL = "dev-full";

    /**
     * 画面表示文字種別
     */
    public final static String DEV_PROTECT = "dev-protect";

    /**
     * チーム名表示文字数
     */
    public final static String TEAM_NAME_DISP_LEN = "team-name-disp-len";

    /**
     * チームメンバ表示人数
     */
    public final static String TEAM_MBRS_DISP_COUNT = "team-mbrs-disp-count";

    /**
     * 人物名表示文字数
     */
    public final static String PERSON_NAME_DISP_LEN = "person-name-disp-len";

    public final static String SCORES = "scores";

    /**
     * スロー名/カット名表示文字数
     */
    public final static String CAPTION_DISP_LEN = "caption-disp-len";

    /**
     * ゲームタイトル表示文字数
     */
    public final static String GAME_TITLE_DISP_LEN = "game-title-disp-len";

    /**
     * Same string as TEAMIDS above.
     */
    public final static String GIDS = "gids";

    /**
     * ゲームタイトル
     */
    public final static String GAME_TITLE = "gameTitle";

    public final static String GID = "gid";

    public final static String LANG = "lang";

    public final static String SPORTS_ID = "sportsId";

    // -------------------------------------------- ステート関連

    /**
     * 現在のスコアボード状態
     */
    public final static String IS_GAME_STARTED = "isGameStarted";

    /**
     * Like the key above it, this name uses camelCase with an is prefix, which is the pattern for
     * every key in this state section.
     */
    public final static String IS_TIEBREAK = "isTiebreak";

    public final static String IS_CAPTION_ENABLED = "isCaptionEnabled";

    public final static String IS_SCORE_ENABLED = "isScoreEnabled";

    public final static String IS_UNDO_ENABLED = "isUndoEnabled";

    public final static String IS_MARK_ENABLED = "isMarkEnabled";

    public final static String IS_GAMESTART_ENABLED = "isGameStartEnabled";

    public final static String IS_GAMEEND_ENABLED = "isGameEndEnabled";

    public final static String DATA = "data";

    public final static String COM = "com";

    public final static String VER = "ver";

    // -------------------------------------------- マーカー種別ID

    public final static int TID_ACE = 3;
    /**
     * Marker type ids are listed in ascending order with gaps between them, for example 3, 5, 10,
     * 20. The invalid marker -1 is below all of them, so it never matches a real id.
     */
    public final static int TID_CAPTION = 5;
    public final static int TID_CHECK = 10;
    public final static int TID_CURRENT_SCORE = 20;
    public final static int TID_FINEPLAY = 35;
    public final static int TID_FREE = 40;
    public final static int TID_GAMEEND = 50;
    public final static int TID_GAMESTART = 52;
    public final static int TID_GOAL = 56;
    public final static int TID_GOOD = 60;
    public final static int TID_HOMERUN = 65;
    public final static int TID_SCORE = 70;
    public final static int TID_SUBST = 84;
    public final static int TID_TBEND = 89;
    public final static int TID_TBSTART = 91;
    public final static int TID_TOBE_CHECKED = 96;
    /**
     * At 98, this is the largest id defined. None of these constants depends on the ids being
     * consecutive, so a new type can take any unused value.
     */
    public final static int TID_WIN = 98;
}
