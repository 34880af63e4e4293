/*
 * Reads and writes scoreboard settings kept in the app's default SharedPreferences, resolving each
 * key name from a string resource through the supplied Context. No state is held in the class,
 * since every call fetches the preferences anew. Setters use apply(), which updates the in-memory
 * values at once so the next getter sees them, while the disk write happens in the background.
 * Enum settings are stored as their name() and parsed back with valueOf, falling back to a fixed
 * default when the stored text is missing or matches no constant. Slot indices such as BUTTON_1 to
 * BUTTON_4 pick which of several keys a call reads or writes.
 */
package com.renvetro.everio_sync_v4.platform.preference;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.renvetro.everio_sync_v4.R;
import com.renvetro.everio_sync_v4.platform.data.TagTypes;
import com.renvetro.everio_sync_v4.platform.data.TagTypes.AdvantageType;
import com.renvetro.everio_sync_v4.platform.data.TagTypes.BoardType;
import com.renvetro.everio_sync_v4.platform.data.TagTypes.MarkType;
import com.renvetro.everio_sync_v4.platform.data.TagTypes.NumOfGames;
import com.renvetro.everio_sync_v4.platform.data.TagTypes.NumOfSets;
import com.renvetro.everio_sync_v4.platform.data.TagTypes.RuleConfig;
import com.renvetro.everio_sync_v4.platform.data.TagTypes.TiebreakType;

/**
 * A tag's preference manager.
 */
public class TagPreferenceManager {
    /**
     * These are zero-based slot indices shared by the point buttons and the team slots. getPoint
     * gives BUTTON_n a default of n points, so BUTTON_3 (index 2) defaults to 3.
     */
    public static final int BUTTON_1 = 0;
    public static final int BUTTON_2 = 1;
    public static final int BUTTON_3 = 2;
    public static final int BUTTON_4 = 3;

    /**
     * Get a local team name.
     */
    public static String getLocalTeamName(Context context, int player) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Any player other than BUTTON_2, including negative or out-of-range values, falls through
        // to the team-0 key.
        int keyId = R.string.KEY_PREF_TAG_LOCAL_TEAM_0;
        switch (player) {
            case BUTTON_1:
                keyId = R.string.KEY_PREF_TAG_LOCAL_TEAM_0;
                break;
            case BUTTON_2:
                keyId = R.string.KEY_PREF_TAG_LOCAL_TEAM_1;
                break;
        }
        // Returns null when no name has been saved for that slot.
        return prefs.getString(context.getString(keyId), null);
    }

    public static void setLocalTeamName(Context context, int player, String name) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = prefs.edit();
        // This must stay the same mapping as getLocalTeamName so that a written name can be read
        // back. An unmatched index overwrites team 0's name.
        int keyId = R.string.KEY_PREF_TAG_LOCAL_TEAM_0;
        switch (player) {
            case BUTTON_1:
                keyId = R.string.KEY_PREF_TAG_LOCAL_TEAM_0;
                break;
            case BUTTON_2:
                keyId = R.string.KEY_PREF_TAG_LOCAL_TEAM_1;
                break;
        }
        e.putString(context.getString(keyId), name);
        e.apply();
    }

    public static int getLocalTeamColor(Context context, int player) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        // Unlike the name methods, an unmatched player value falls back to team 1's color key.
        int keyId = R.string.KEY_PREF_TAG_LOCAL_TEAM_COLOR_1;
        switch (player) {
            case 0:
                keyId = R.string.KEY_PREF_TAG_LOCAL_TEAM_COLOR_0;
                break;
            case 1:
                keyId = R.string.KEY_PREF_TAG_LOCAL_TEAM_COLOR_1;
                break;
        }
        // Returns 0 when no color has been stored for the slot.
        return prefs.getInt(context.getString(keyId), 0);
    }

    public static void setLocalTeamColor(Context context, int player, int value) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = prefs.edit();
        // This uses the same fallback as getLocalTeamColor, so an invalid index writes team 1's
        // color.
        int keyId = R.string.KEY_PREF_TAG_LOCAL_TEAM_COLOR_1;
        switch (player) {
            case 0:
                keyId = R.string.KEY_PREF_TAG_LOCAL_TEAM_COLOR_0;
                break;
            case 1:
                keyId = R.string.KEY_PREF_TAG_LOCAL_TEAM_COLOR_1;
                break;
        }
        e.putInt(context.getString(keyId), value);
        e.apply();
    }

    /**
     * Get a point.
     */
    public static int getPoint(Context context, int button) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // An index outside 0 to 3 keeps these initial values, reading point key 1 with a default
        // of 1. For example, button 1 (BUTTON_2) reads KEY_PREF_TAG_POINT_2 and returns 2 if
        // nothing is stored.
        int keyId = R.string.KEY_PREF_TAG_POINT_1;
        int defaultPoint = 1;
        switch (button) {
            case BUTTON_1:
                keyId = R.string.KEY_PREF_TAG_POINT_1;
                defaultPoint = 1;
                break;
            case BUTTON_2:
                keyId = R.string.KEY_PREF_TAG_POINT_2;
                defaultPoint = 2;
                break;
            case BUTTON_3:
                keyId = R.string.KEY_PREF_TAG_POINT_3;
                defaultPoint = 3;
                break;
            case BUTTON_4:
                keyId = R.string.KEY_PREF_TAG_POINT_4;
                defaultPoint = 4;
                break;
        }
        // The default applies only when the key is absent; a stored value, even 0, is returned as
        // is.
        return prefs.getInt(context.getString(keyId), defaultPoint);
    }

    public static void setPoint(Context context, int button, int value) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = prefs.edit();
        // An unmatched index writes to point key 1, replacing button 1's value.
        int keyId = R.string.KEY_PREF_TAG_POINT_1;
        switch (button) {
            case BUTTON_1:
                keyId = R.string.KEY_PREF_TAG_POINT_1;
                break;
            case BUTTON_2:
                keyId = R.string.KEY_PREF_TAG_POINT_2;
                break;
            case BUTTON_3:
                keyId = R.string.KEY_PREF_TAG_POINT_3;
                break;
            case BUTTON_4:
                keyId = R.string.KEY_PREF_TAG_POINT_4;
                break;
        }
        e.putInt(context.getString(keyId), value);
        e.apply();
    }

    /**
     * Get a number of point buttons.
     */
    public static int getNumOfPointButtons(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Three point buttons are shown until a count has been saved.
        return prefs.getInt(context.getString(R.string.KEY_PREF_TAG_NUM_OF_POINTBUTTONS), 3);
    }

    public static void setNumOfPointButtons(Context context, int value) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(context.getString(R.string.KEY_PREF_TAG_NUM_OF_POINTBUTTONS), value);
        e.apply();
    }

    public static boolean getIsOverwriteMark(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Returns true when unset; there is no setter in this class.
        return prefs.getBoolean(context.getString(R.string.KEY_PREF_TAG_OVERWRITE_MARK), true);
    }

    public static int getWallpaperType(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // The stored value is a row index into TagWallpaperPreference.RES_IDS, 0 when unset. The
        // range check happens in getBackgroundResourceId, not here.
        return prefs.getInt(context.getString(R.string.KEY_PREF_TAG_WALLPAPER), 0);
    }

    public static TagTypes.MarkType getMarkType(Context context) {
        MarkType defaultType = MarkType.Free;
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // The default constant's name is passed as the getString fallback so that an unset key
        // still parses. The catch covers stored text that names no constant, and a null value.
        String name = prefs.getString(context.getString(R.string.KEY_PREF_MARKING), defaultType.name());
        try {
            return MarkType.valueOf(name);
        } catch (NullPointerException | IllegalArgumentException e) {
        }
        return defaultType;
    }

    public static TagTypes.RuleConfig getRuleConfig(Context context) {
        // Each key is read with a null default, and each parse is independent. A field whose key
        // is absent or invalid keeps whatever RuleConfig's constructor gave it, and one bad value
        // does not affect the others.
        RuleConfig config = new RuleConfig();
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        String name = prefs.getString(context.getString(R.string.KEY_PREF_TAG_BOARDTYPE), null);
        try {
            // valueOf throws NullPointerException for a null name, which the catch relies on to
            // skip unset keys.
            config.boardType = BoardType.valueOf(name);
        } catch (NullPointerException | IllegalArgumentException e) {
        }
        name = prefs.getString(context.getString(R.string.KEY_PREF_TAG_NUM_OF_SETS), null);
        try {
            config.numOfSets = NumOfSets.valueOf(name);
        } catch (NullPointerException | IllegalArgumentException e) {
        }
        name = prefs.getString(context.getString(R.string.KEY_PREF_TAG_NUM_OF_GAMES), null);
        try {
            config.numOfGames = NumOfGames.valueOf(name);
        } catch (NullPointerException | IllegalArgumentException e) {
        }
        name = prefs.getString(context.getString(R.string.KEY_PREF_TAG_ADVANTAGE_TYPE), null);
        try {
            config.advantageType = AdvantageType.valueOf(name);
        } catch (NullPointerException | IllegalArgumentException e) {
        }
        name = prefs.getString(context.getString(R.string.KEY_PREF_TAG_TIEBREAK_TYPE), null);
        try {
            config.tiebreakType = TiebreakType.valueOf(name);
        } catch (NullPointerException | IllegalArgumentException e) {
        }
        return config;
    }

    public static BoardType getBoardType(Context context) {
        // When unset or unparseable, this getter returns WithSet, which may differ from the
        // boardType that getRuleConfig leaves in place.
        BoardType defaultType = BoardType.WithSet;
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        String name = prefs.getString(context.getString(R.string.KEY_PREF_TAG_BOARDTYPE), defaultType.name());
        try {
            return BoardType.valueOf(name);
        } catch (NullPointerException | IllegalArgumentException e) {
        }
        return defaultType;
    }

    public static void setBoardType(Context context, BoardType boardType) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = prefs.edit();
        // The name() string is what every getter parses back. If a constant is renamed, stored
        // values no longer match and the getters return their defaults. A null boardType throws.
        e.putString(context.getString(R.string.KEY_PREF_TAG_BOARDTYPE), boardType.name());
        e.apply();
    }

    public static NumOfSets getTennisNumOfSets(Context context) {
        // The default is Sets3 when the key is unset or holds an unknown name.
        NumOfSets defaultType = NumOfSets.Sets3;
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        String name = prefs.getString(context.getString(R.string.KEY_PREF_TAG_NUM_OF_SETS), defaultType.name());
        try {
            return NumOfSets.valueOf(name);
        } catch (NullPointerException | IllegalArgumentException e) {
        }
        return defaultType;
    }

    public static NumOfGames getTennisNumOfGames(Context context) {
        // The default is Games6 when the key is unset or holds an unknown name.
        NumOfGames defaultType = NumOfGames.Games6;
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        String name = prefs.getString(context.getString(R.string.KEY_PREF_TAG_NUM_OF_GAMES), defaultType.name());
        try {
            return NumOfGames.valueOf(name);
        } catch (NullPointerException | IllegalArgumentException e) {
        }
        return defaultType;
    }

    public static AdvantageType getTennisAdvantageType(Context context) {
        // The default is WithAd when the key is unset or holds an unknown name.
        AdvantageType defaultType = AdvantageType.WithAd;
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        String name = prefs.getString(context.getString(R.string.KEY_PREF_TAG_ADVANTAGE_TYPE), defaultType.name());
        try {
            return AdvantageType.valueOf(name);
        } catch (NullPointerException | IllegalArgumentException e) {
        }
        return defaultType;
    }

    public static TiebreakType getTennisTiebreakType(Context context) {
        // The default is AllSet7Point when the key is unset or holds an unknown name.
        TiebreakType defaultType = TiebreakType.AllSet7Point;
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        String name = prefs.getString(context.getString(R.string.KEY_PREF_TAG_TIEBREAK_TYPE), defaultType.name());
        try {
            return TiebreakType.valueOf(name);
        } catch (NullPointerException | IllegalArgumentException e) {
        }
        return defaultType;
    }

    /**
     * Get a setting for whether to pause record when game is end.
     */
    public static boolean getIsRecPauseWhenGameEnd(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Recording does not pause at the end of a game until this has been turned on.
        return prefs.getBoolean(context.getString(R.string.KEY_PREF_TAG_RECPAUSE_WHEN_GAMEEND), false);
    }

    /**
     * Set the setting for whether to pause record when game is end.
     */
    public static void setIsRecPauseWhenGameEnd(Context context, boolean value) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(context.getString(R.string.KEY_PREF_TAG_RECPAUSE_WHEN_GAMEEND), value);
        e.apply();
    }

    public static String getLocalTennisPlayer(Context context, int player) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // There are four player slots, 0 to 3. Any other index, negative or larger, maps to slot
        // 3.
        int keyId;
        switch (player) {
            case 0:
                keyId = R.string.KEY_PREF_TAG_LOCAL_TENNIS_PLAYER_0;
                break;
            case 1:
                keyId = R.string.KEY_PREF_TAG_LOCAL_TENNIS_PLAYER_1;
                break;
            case 2:
                keyId = R.string.KEY_PREF_TAG_LOCAL_TENNIS_PLAYER_2;
                break;
            default:
                keyId = R.string.KEY_PREF_TAG_LOCAL_TENNIS_PLAYER_3;
                break;
        }
        // Returns null when no name has been saved for the slot.
        return prefs.getString(context.getString(keyId), null);
    }

    public static void setLocalTennisPlayer(Context context, int player, String name) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = prefs.edit();
        int keyId;
        // This must stay in step with getLocalTennisPlayer's mapping, so an out-of-range index
        // writes slot 3.
        switch (player) {
            case 0:
                keyId = R.string.KEY_PREF_TAG_LOCAL_TENNIS_PLAYER_0;
                break;
            case 1:
                keyId = R.string.KEY_PREF_TAG_LOCAL_TENNIS_PLAYER_1;
                break;
            case 2:
                keyId = R.string.KEY_PREF_TAG_LOCAL_TENNIS_PLAYER_2;
                break;
            default:
                keyId = R.string.KEY_PREF_TAG_LOCAL_TENNIS_PLAYER_3;
                break;
        }
        e.putString(context.getString(keyId), name);
        e.apply();
    }

    public static boolean getIsTennisDoubles(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false when unset.
        return prefs.getBoolean(context.getString(R.string.KEY_PREF_TAG_IS_DOUBLES), false);
    }

    public static void setIsTennisDoubles(Context context, boolean value) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(context.getString(R.string.KEY_PREF_TAG_IS_DOUBLES), value);
        e.apply();
    }
}
