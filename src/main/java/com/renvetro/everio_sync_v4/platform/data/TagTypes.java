/*
 * Holds the data types that describe a tagging session's state and its scoring rules, and lets
 * that state pass through an Android Parcel. TagStatus bundles device, button, game,
 * display-length and two-team fields, and owns a RuleConfig that it writes last through
 * writeParcelable. RuleConfig maps an integer sports id to a board type. For ids 3001 to 4000 it
 * also maps the id to set, game, advantage and tiebreak choices through TENNIS_ID_TABLE, and getId
 * maps back. The enums carry Android string resource ids for labels, and several offer lookup by
 * ordinal and resource-id arrays in declaration order. Each writeToParcel must stay in step with
 * its private Parcel constructor, because fields are read back purely by position.
 */
package com.renvetro.everio_sync_v4.platform.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvetro.everio_sync_v4.R;

import java.util.ArrayList;

/**
 * Container only: every member is static or a static nested type, so the nested classes and enums
 * are used without any enclosing instance.
 */
public class TagTypes {

    /**
     * Snapshot of recording and game state, passed between components as a Parcelable; all fields
     * are public and mutable, and a parcel round trip builds a new object with freshly created
     * arrays.
     */
    public static class TagStatus implements Parcelable {
        /**
         * These three device flags are packed into one boolean array of length 3 when parceled, in
         * this declaration order.
         */
        public boolean videoRec;
        public boolean devFull;
        public boolean devProtect;
        /**
         * Six button-enable flags, parceled together as one boolean array in this declaration
         * order.
         */
        public boolean isEnabledMarkButton;
        public boolean isEnabledGameStartButton;
        public boolean isEnabledGameEndButton;
        public boolean isEnabledScoreButton;
        public boolean isEnabledCaptionButton;
        public boolean isEnabledUndoButton;
        /**
         * Four game-progress flags, parceled together as one boolean array in this declaration
         * order.
         */
        public boolean isGameStarted;
        public boolean isTiebreak;
        public boolean isDelaying;
        public boolean isMarksDelaying;
        /**
         * Display lengths and counts are plain ints, written in this order right after the three
         * flag arrays; no range is enforced anywhere in this class.
         */
        public int nameDispLen;
        public int playerNameDispLen;
        public int playerNamesDispCount;
        public int gameTitleDispLen;
        public int captionDispLen;
        /**
         * Team 0 block: id, name, color, member names and three score values. The team 1 block
         * below has the same layout and is written in the same order.
         */
        public int teamId0;
        public String teamName0;
        public String teamColor0;
        /**
         * May be null; a null is written as null and read back as null, and toString prints the
         * word null instead of calling join.
         */
        public String[] teamMember0;
        public int teamScore0;
        public int teamScore0_L2;
        public int teamScore0_L3;
        public int teamId1;
        public String teamName1;
        public String teamColor1;
        public String[] teamMember1;
        public int teamScore1;
        public int teamScore1_L2;
        public int teamScore1_L3;
        public String gameTitle;
        public String caption;
        /**
         * Scoring rules; may be null, in which case writeParcelable stores a null marker, the
         * reader gets null back and toString reports sportsId=null.
         */
        public RuleConfig rule;

        /**
         * Leaves every field at its Java default of false, 0 or null, so rule starts out null.
         */
        public TagStatus() {}

        @Override
        public int describeContents() {
            // Nothing written here carries file descriptors, so no content flags are reported.
            return 0;
        }

        /**
         * Writes fields strictly in the order the private Parcel constructor reads them. Adding,
         * removing or reordering a field here without the same change there shifts every later
         * read and corrupts the rebuilt object.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Flags are grouped into arrays of 3, 6 and 4. Parcel.readBooleanArray on the reading
            // side throws when the stored length differs from the array it is given, so each
            // group's size must match the reader.
            dest.writeBooleanArray(new boolean[]{videoRec, devFull, devProtect});
            dest.writeBooleanArray(new boolean[]{isEnabledMarkButton, isEnabledGameStartButton, isEnabledGameEndButton, isEnabledScoreButton, isEnabledCaptionButton, isEnabledUndoButton});
            dest.writeBooleanArray(new boolean[]{isGameStarted, isTiebreak, isDelaying, isMarksDelaying});
            dest.writeInt(nameDispLen);
            dest.writeInt(playerNameDispLen);
            dest.writeInt(playerNamesDispCount);
            dest.writeInt(gameTitleDispLen);
            dest.writeInt(captionDispLen);
            dest.writeInt(teamId0);
            dest.writeString(teamName0);
            dest.writeString(teamColor0);
            // writeStringArray accepts null and records it as such, so createStringArray on the
            // reading side returns null.
            dest.writeStringArray(teamMember0);
            dest.writeInt(teamScore0);
            dest.writeInt(teamScore0_L2);
            dest.writeInt(teamScore0_L3);
            dest.writeInt(teamId1);
            dest.writeString(teamName1);
            dest.writeString(teamColor1);
            dest.writeStringArray(teamMember1);
            dest.writeInt(teamScore1);
            dest.writeInt(teamScore1_L2);
            dest.writeInt(teamScore1_L3);
            dest.writeString(gameTitle);
            dest.writeString(caption);
            // Written last with the same flags, so the nested RuleConfig data sits at the tail of
            // this parcel.
            dest.writeParcelable(rule, flags);
        }

        /**
         * Required by the Parcelable contract: the framework finds this public static field named
         * CREATOR to rebuild instances.
         */
        public static final Parcelable.Creator<TagStatus> CREATOR = new Parcelable.Creator<TagStatus>() {
            @Override
            public TagStatus createFromParcel(Parcel source) {
                // Delegates to the private constructor, which consumes the parcel in write order.
                return new TagStatus(source);
            }

            @Override
            public TagStatus[] newArray(int size) {
                // Only allocates the array; every slot stays null.
                return new TagStatus[size];
            }
        };

        /**
         * Reads back in exactly the order writeToParcel wrote: three flag arrays, five display
         * ints, team 0, team 1, title, caption, then the rule.
         */
        private TagStatus(Parcel in) {
            // The sizes 3, 6 and 4 must equal the lengths that were written, otherwise
            // readBooleanArray throws instead of filling the array.
            boolean[] deviceFlags = new boolean[3];
            in.readBooleanArray(deviceFlags);
            videoRec = deviceFlags[0];
            devFull = deviceFlags[1];
            devProtect = deviceFlags[2];
            boolean[] buttonFlags = new boolean[6];
            in.readBooleanArray(buttonFlags);
            isEnabledMarkButton = buttonFlags[0];
            isEnabledGameStartButton = buttonFlags[1];
            isEnabledGameEndButton = buttonFlags[2];
            isEnabledScoreButton = buttonFlags[3];
            isEnabledCaptionButton = buttonFlags[4];
            isEnabledUndoButton = buttonFlags[5];
            boolean[] gameFlags = new boolean[4];
            in.readBooleanArray(gameFlags);
            isGameStarted = gameFlags[0];
            isTiebreak = gameFlags[1];
            isDelaying = gameFlags[2];
            isMarksDelaying = gameFlags[3];
            nameDispLen = in.readInt();
            playerNameDispLen = in.readInt();
            playerNamesDispCount = in.readInt();
            gameTitleDispLen = in.readInt();
            captionDispLen = in.readInt();
            teamId0 = in.readInt();
            teamName0 = in.readString();
            teamColor0 = in.readString();
            // createStringArray allocates a new array, or returns null when null was written.
            teamMember0 = in.createStringArray();
            teamScore0 = in.readInt();
            teamScore0_L2 = in.readInt();
            teamScore0_L3 = in.readInt();
            teamId1 = in.readInt();
            teamName1 = in.readString();
            teamColor1 = in.readString();
            teamMember1 = in.createStringArray();
            teamScore1 = in.readInt();
            teamScore1_L2 = in.readInt();
            teamScore1_L3 = in.readInt();
            gameTitle = in.readString();
            caption = in.readString();
            // The RuleConfig class loader is passed so the nested object's CREATOR can be found; a
            // rule written as null comes back as null.
            rule = in.readParcelable(RuleConfig.class.getClassLoader());
        }

        /**
         * Multi-line debug dump; the rule is shown only by its derived id, not by its individual
         * fields.
         */
        @Override
        public String toString() {
            // Scores print as main/L2/L3, for example 3/1/0, and members are joined with slashes,
            // for example A/B. The sportsId line comes from getId, so a NoSet rule built from id
            // 1500 prints 1.
            return "TagStatus"
                    + "\n  videoRec=" + videoRec
                    + "\n  devFull=" + devFull
                    + "\n  devProtect=" + devProtect
                    + "\n  isEnabledMarkButton=" + isEnabledMarkButton
                    + "\n  isEnabledGameStartButton=" + isEnabledGameStartButton
                    + "\n  isEnabledGameEndButton=" + isEnabledGameEndButton
                    + "\n  isEnabledScoreButton=" + isEnabledScoreButton
                    + "\n  isEnabledCaptionButton=" + isEnabledCaptionButton
                    + "\n  isEnabledUndoButton=" + isEnabledUndoButton
                    + "\n  isGameStarted=" + isGameStarted
                    + "\n  isTiebreak=" + isTiebreak
                    + "\n  isDelaying=" + isDelaying
                    + "\n  isMarksDelaying=" + isMarksDelaying
                    + "\n  nameDispLen=" + nameDispLen
                    + "\n  playerNameDispLen=" + playerNameDispLen
                    + "\n  playerNamesDispCount=" + playerNamesDispCount
                    + "\n  gameTitleDispLen=" + gameTitleDispLen
                    + "\n  captionDispLen=" + captionDispLen
                    + "\n  team0"
                    + "\n    id=" + teamId0
                    + "\n    name=" + teamName0
                    + "\n    color=" + teamColor0
                    + "\n    score=" + teamScore0 + "/" + teamScore0_L2 + "/" + teamScore0_L3
                    + "\n    members=" + (teamMember0 == null ? "null" : join(teamMember0))
                    + "\n  team1"
                    + "\n    id=" + teamId1
                    + "\n    name=" + teamName1
                    + "\n    color=" + teamColor1
                    + "\n    score=" + teamScore1 + "/" + teamScore1_L2 + "/" + teamScore1_L3
                    + "\n    members=" + (teamMember1 == null ? "null" : join(teamMember1))
                    + "\n  gameTitle=" + gameTitle
                    + "\n  caption=" + caption
                    + "\n  sportsId=" + (rule != null ? rule.getId() : "null");
        }
    }

    /**
     * Scoring rule made of five enum choices, convertible to and from an integer sports id through
     * the int constructor and getId.
     */
    public static class RuleConfig implements Parcelable {
        public BoardType boardType;
        public NumOfSets numOfSets;
        public NumOfGames numOfGames;
        public AdvantageType advantageType;
        public TiebreakType tiebreakType;

        /**
         * Defaults: WithSet board, Sets3, Games6, WithAd and AllSet7Point. A Tennis id that has no
         * table row keeps these defaults.
         */
        public RuleConfig() {
            boardType = BoardType.WithSet;
            numOfSets = NumOfSets.Sets3;
            numOfGames = NumOfGames.Games6;
            advantageType = AdvantageType.WithAd;
            tiebreakType = TiebreakType.AllSet7Point;
        }

        /**
         * Copy constructor. The enum constants are shared, which is harmless because enum
         * constants are immutable singletons. A null argument yields the defaults.
         */
        public RuleConfig(RuleConfig other) {
            this();
            if (other != null) {
                boardType = other.boardType;
                numOfSets = other.numOfSets;
                numOfGames = other.numOfGames;
                advantageType = other.advantageType;
                tiebreakType = other.tiebreakType;
            }
        }

        /**
         * Example: 3045 falls in 3001..4000, so boardType becomes Tennis, and the row for 3045
         * sets Sets3, Games6, NoAd and ExcludeFinalSet. Example: 1500 gives NoSet, with every
         * other field left at its default.
         */
        public RuleConfig(int sportsId) {
            this();
            // Both 1..1000 and 1001..2000 give NoSet. The final else also gives NoSet for 0,
            // negative ids and anything above 4000, so all these ids collapse onto one board type.
            if ((1 <= sportsId && sportsId <= 1000)
                    || (1001 <= sportsId && sportsId <= 2000)) {
                boardType = BoardType.NoSet;
            } else if (2001 <= sportsId && sportsId <= 3000) {
                boardType = BoardType.WithSet;
            } else if (3001 <= sportsId && sportsId <= 4000) {
                boardType = BoardType.Tennis;
                // Linear scan in which the first row whose id equals sportsId wins. If no row
                // matches, as for 3001 or 3128..4000, the default sets, games, advantage and
                // tiebreak remain, and getId then reports 3040.
                for (Object[] v : TENNIS_ID_TABLE) {
                    // The id column holds boxed Integer values, so each is cast and unboxed before
                    // the int comparison.
                    if (((Integer)v[0]) == sportsId) {
                        numOfSets = (NumOfSets) v[1];
                        numOfGames = (NumOfGames) v[2];
                        advantageType = (AdvantageType) v[3];
                        tiebreakType = (TiebreakType) v[4];
                        break;
                    }
                }
            } else {
                boardType = BoardType.NoSet;
            }
        }

        /**
         * Inverse of the int constructor, but lossy: NoSet returns 1 and WithSet returns 2001,
         * whatever id built them. Example: new RuleConfig(1500).getId() is 1, while new
         * RuleConfig(3045).getId() is 3045.
         */
        public int getId() {
            if (boardType == BoardType.NoSet) {
                return 1;
            }
            if (boardType == BoardType.WithSet) {
                return 2001;
            }
            // For Tennis, all four option fields must match a row. Enum constants are singletons,
            // so comparing them with == is correct.
            if (boardType == BoardType.Tennis) {
                for (Object[] v : TENNIS_ID_TABLE) {
                    if (v[1] == numOfSets
                            && v[2] == numOfGames
                            && v[3] == advantageType
                            && v[4] == tiebreakType) {
                        return (int) v[0];
                    }
                }
            }
            // Reached when boardType is null, or when no row matches. An example is Set1 combined
            // with ExcludeFinalSet, because the Set1 rows only list No and AllSet7Point.
            return 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Stores each enum by name, or null, so a parcel survives reordering enum constants but
         * not renaming them; the write order must match the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(boardType == null ? null : boardType.name());
            dest.writeString(numOfSets == null ? null : numOfSets.name());
            dest.writeString(numOfGames == null ? null : numOfGames.name());
            dest.writeString(advantageType == null ? null : advantageType.name());
            dest.writeString(tiebreakType == null ? null : tiebreakType.name());
        }

        /**
         * readParcelable in TagStatus finds this through the class loader it is given.
         */
        public static final Parcelable.Creator<RuleConfig> CREATOR = new Parcelable.Creator<RuleConfig>() {
            @Override
            public RuleConfig createFromParcel(Parcel source) {
                return new RuleConfig(source);
            }

            @Override
            public RuleConfig[] newArray(int size) {
                return new RuleConfig[size];
            }
        };

        /**
         * Does not call the default constructor, so any field whose stored name is null or unknown
         * stays null rather than taking a default value.
         */
        private RuleConfig(Parcel in) {
            // readString runs before valueOf can throw, so the parcel position still advances by
            // one string on failure and later fields stay aligned. valueOf(null) throws
            // NullPointerException and an unknown name throws IllegalArgumentException; both are
            // swallowed.
            try {
                // The argument is a String, so this resolves to the built-in name lookup and not
                // to the ordinal overload declared on the enum.
                boardType = BoardType.valueOf(in.readString());
            } catch (NullPointerException | IllegalArgumentException ignore) {
            }
            try {
                numOfSets = NumOfSets.valueOf(in.readString());
            } catch (NullPointerException | IllegalArgumentException ignore) {
            }
            try {
                numOfGames = NumOfGames.valueOf(in.readString());
            } catch (NullPointerException | IllegalArgumentException ignore) {
            }
            try {
                advantageType = AdvantageType.valueOf(in.readString());
            } catch (NullPointerException | IllegalArgumentException ignore) {
            }
            try {
                tiebreakType = TiebreakType.valueOf(in.readString());
            } catch (NullPointerException | IllegalArgumentException ignore) {
            }
        }
    }

    /**
     * Joins items with a slash and adds no leading or trailing separator. Example: {"A","B","C"}
     * gives A/B/C, an empty array gives an empty string, and a null item is appended as the text
     * null. A null array throws, so callers check for null first.
     */
    static String join(String[] s) {
        StringBuilder sb = new StringBuilder();
        for (String item: s) {
            // Emptiness is tested on the builder, not on the index, so leading empty strings add
            // no separator: {"", "B"} yields B.
            if (sb.length() > 0) {
                sb.append("/");
            }
            sb.append(item);
        }
        return sb.toString();
    }

    /**
     * Tiebreak choices used by Tennis rules; each carries a string resource id for its label, read
     * through getStrResId.
     */
    public enum TiebreakType {
        No(R.string.SS456),
        ExcludeFinalSet(R.string.SS457),
        AllSet7Point(R.string.SS458),
        FinalSet10Point(R.string.SS459),
        MatchTiebreak7(R.string.SS460),
        MatchTiebreak10(R.string.SS461);
        private final int strResId;
        TiebreakType(int strResId) {
            this.strResId = strResId;
        }
        public int getStrResId() {
            return strResId;
        }
    }

    // 每行: id, 盘数, 局数, 占先规则, 抢七规则
    private static final Object[][] TENNIS_ID_TABLE = {
            {3002, NumOfSets.Set1, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.No},
            {3003, NumOfSets.Set1, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.AllSet7Point},
            {3004, NumOfSets.Set1, NumOfGames.Games4, AdvantageType.NoAd, TiebreakType.No},
            {3005, NumOfSets.Set1, NumOfGames.Games4, AdvantageType.NoAd, TiebreakType.AllSet7Point},
            {3006, NumOfSets.Set1, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.No},
            {3007, NumOfSets.Set1, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.AllSet7Point},
            {3008, NumOfSets.Set1, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.No},
            {3009, NumOfSets.Set1, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.AllSet7Point},
            {3010, NumOfSets.Set1, NumOfGames.Games6, AdvantageType.NoAd, TiebreakType.No},
            {3011, NumOfSets.Set1, NumOfGames.Games6, AdvantageType.NoAd, TiebreakType.AllSet7Point},
            {3012, NumOfSets.Set1, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.No},
            {3013, NumOfSets.Set1, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.AllSet7Point},
            {3014, NumOfSets.Set1, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.No},
            {3015, NumOfSets.Set1, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.AllSet7Point},
            {3016, NumOfSets.Set1, NumOfGames.Games8, AdvantageType.NoAd, TiebreakType.No},
            {3017, NumOfSets.Set1, NumOfGames.Games8, AdvantageType.NoAd, TiebreakType.AllSet7Point},
            {3018, NumOfSets.Set1, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.No},
            {3019, NumOfSets.Set1, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.AllSet7Point},

            {3020, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.No},
            {3021, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.ExcludeFinalSet},
            {3022, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.AllSet7Point},
            {3023, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.FinalSet10Point},
            {3024, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.MatchTiebreak7},
            {3025, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.MatchTiebreak10},
            {3026, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.NoAd, TiebreakType.No},
            {3027, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.NoAd, TiebreakType.ExcludeFinalSet},
            {3028, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.NoAd, TiebreakType.AllSet7Point},
            {3029, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.NoAd, TiebreakType.FinalSet10Point},
            {3030, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.NoAd, TiebreakType.MatchTiebreak7},
            {3031, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.NoAd, TiebreakType.MatchTiebreak10},
            {3032, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.No},
            {3033, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.ExcludeFinalSet},
            {3034, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.AllSet7Point},
            {3035, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.FinalSet10Point},
            {3036, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.MatchTiebreak7},
            {3037, NumOfSets.Sets3, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.MatchTiebreak10},
            {3038, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.No},
            {3039, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.ExcludeFinalSet},
            {3040, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.AllSet7Point},
            {3041, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.FinalSet10Point},
            {3042, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.MatchTiebreak7},
            {3043, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.MatchTiebreak10},
            {3044, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.NoAd, TiebreakType.No},
            {3045, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.NoAd, TiebreakType.ExcludeFinalSet},
            {3046, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.NoAd, TiebreakType.AllSet7Point},
            {3047, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.NoAd, TiebreakType.FinalSet10Point},
            {3048, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.NoAd, TiebreakType.MatchTiebreak7},
            {3049, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.NoAd, TiebreakType.MatchTiebreak10},
            {3050, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.No},
            {3051, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.ExcludeFinalSet},
            {3052, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.AllSet7Point},
            {3053, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.FinalSet10Point},
            {3054, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.MatchTiebreak7},
            {3055, NumOfSets.Sets3, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.MatchTiebreak10},
            {3056, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.No},
            {3057, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.ExcludeFinalSet},
            {3058, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.AllSet7Point},
            {3059, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.FinalSet10Point},
            {3060, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.MatchTiebreak7},
            {3061, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.MatchTiebreak10},
            {3062, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.NoAd, TiebreakType.No},
            {3063, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.NoAd, TiebreakType.ExcludeFinalSet},
            {3064, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.NoAd, TiebreakType.AllSet7Point},
            {3065, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.NoAd, TiebreakType.FinalSet10Point},
            {3066, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.NoAd, TiebreakType.MatchTiebreak7},
            {3067, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.NoAd, TiebreakType.MatchTiebreak10},
            {3068, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.No},
            {3069, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.ExcludeFinalSet},
            {3070, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.AllSet7Point},
            {3071, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.FinalSet10Point},
            {3072, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.MatchTiebreak7},
            {3073, NumOfSets.Sets3, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.MatchTiebreak10},

            {3074, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.No},
            {3075, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.ExcludeFinalSet},
            {3076, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.AllSet7Point},
            {3077, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.FinalSet10Point},
            {3078, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.MatchTiebreak7},
            {3079, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.WithAd, TiebreakType.MatchTiebreak10},
            {3080, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.NoAd, TiebreakType.No},
            {3081, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.NoAd, TiebreakType.ExcludeFinalSet},
            {3082, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.NoAd, TiebreakType.AllSet7Point},
            {3083, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.NoAd, TiebreakType.FinalSet10Point},
            {3084, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.NoAd, TiebreakType.MatchTiebreak7},
            {3085, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.NoAd, TiebreakType.MatchTiebreak10},
            {3086, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.No},
            {3087, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.ExcludeFinalSet},
            {3088, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.AllSet7Point},
            {3089, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.FinalSet10Point},
            {3090, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.MatchTiebreak7},
            {3091, NumOfSets.Sets5, NumOfGames.Games4, AdvantageType.SemiAd, TiebreakType.MatchTiebreak10},
            {3092, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.No},
            {3093, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.ExcludeFinalSet},
            {3094, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.AllSet7Point},
            {3095, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.FinalSet10Point},
            {3096, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.MatchTiebreak7},
            {3097, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.WithAd, TiebreakType.MatchTiebreak10},
            {3098, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.NoAd, TiebreakType.No},
            {3099, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.NoAd, TiebreakType.ExcludeFinalSet},
            {3100, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.NoAd, TiebreakType.AllSet7Point},
            {3101, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.NoAd, TiebreakType.FinalSet10Point},
            {3102, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.NoAd, TiebreakType.MatchTiebreak7},
            {3103, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.NoAd, TiebreakType.MatchTiebreak10},
            {3104, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.No},
            {3105, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.ExcludeFinalSet},
            {3106, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.AllSet7Point},
            {3107, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.FinalSet10Point},
            {3108, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.MatchTiebreak7},
            {3109, NumOfSets.Sets5, NumOfGames.Games6, AdvantageType.SemiAd, TiebreakType.MatchTiebreak10},
            {3110, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.No},
            {3111, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.ExcludeFinalSet},
            {3112, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.AllSet7Point},
            {3113, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.FinalSet10Point},
            {3114, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.MatchTiebreak7},
            {3115, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.WithAd, TiebreakType.MatchTiebreak10},
            {3116, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.NoAd, TiebreakType.No},
            {3117, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.NoAd, TiebreakType.ExcludeFinalSet},
            {3118, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.NoAd, TiebreakType.AllSet7Point},
            {3119, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.NoAd, TiebreakType.FinalSet10Point},
            {3120, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.NoAd, TiebreakType.MatchTiebreak7},
            {3121, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.NoAd, TiebreakType.MatchTiebreak10},
            {3122, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.No},
            {3123, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.ExcludeFinalSet},
            {3124, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.AllSet7Point},
            {3125, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.FinalSet10Point},
            {3126, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.MatchTiebreak7},
            {3127, NumOfSets.Sets5, NumOfGames.Games8, AdvantageType.SemiAd, TiebreakType.MatchTiebreak10},
    };

    /**
     * Kinds of marks. Each constant carries a label resource id and a second int, tid, which is
     * exposed by getTid.
     */
    public enum MarkType {
        Good(R.string.SS401, 60),
        Check(R.string.SS402, 96),
        Free(R.string.SS403, 40),
        Subst(R.string.SS404, 84),
        Goal(R.string.SS504, 56),
        Homerun(R.string.SS505, 65),
        Ace(R.string.SS506, 3),
        Win(R.string.SS507, 98),
        Fineplay(R.string.SS508, 35),
        /**
         * Check2 reuses Check's label resource but has a different tid, and getStrResIdsForC3z
         * leaves it out.
         */
        Check2(R.string.SS402, 10),
        ;

        private final int strResId;
        private final int tid;

        MarkType(int strResId, int tid) {
            this.strResId = strResId;
            this.tid = tid;
        }

        public int getStrResId() {
            return strResId;
        }

        public int getTid() {
            return tid;
        }

        //通过ordinal 获取对应的 MarkType.
        public static MarkType valueOf(int ordinal) {
            // Linear search over values(). The ordinal is the declaration index, so reordering or
            // inserting constants changes which mark an int maps to.
            for (MarkType t : MarkType.values()) {
                if (t.ordinal() == ordinal) {
                    return t;
                }
            }
            // Any int outside 0..9 ends here, for example -1 or 10.
            throw new IllegalArgumentException();
        }

        /**
         * Returns all ten labels in declaration order, including Check2, so index i holds the
         * label of ordinal i and can be passed back to valueOf(int).
         */
        public static int[] getStrResIds() {
            MarkType[] types = values();
            int length = types.length;
            int[] ids = new int[length];
            for (int i = 0; i < length; i++) {
                ids[i] = types[i].strResId;
            }
            return ids;
        }

        /**
         * Same order as getStrResIds but without Check2, giving nine entries. Because Check2 is
         * the last constant, index i still equals ordinal i for the nine entries kept.
         */
        public static ArrayList<Integer> getStrResIdsForC3z() {
            MarkType[] types = values();
            ArrayList<Integer> list = new ArrayList<>();
            for (int i = 0; i < types.length; i++) {
                // The filter compares constant names. Check has the same label id as Check2, so
                // filtering on strResId would drop Check as well.
                if (!types[i].name().equals(Check2.name())) {
                    list.add(types[i].strResId);
                }
            }

            return list;
        }
    }

    /**
     * Board layouts. WithSet is ordinal 0, NoSet is 1 and Tennis is 2, which is what valueOf(int)
     * and getStrResIds index by.
     */
    public enum BoardType {
        WithSet(R.string.SS407),
        NoSet(R.string.SS408),
        Tennis(R.string.SS409);
        private final int strResId;
        BoardType(int strResId) {
            this.strResId = strResId;
        }

        /**
         * Throws IllegalArgumentException for any int outside 0..2.
         */
        public static BoardType valueOf(int ordinal) {
            for (BoardType t : BoardType.values()) {
                if (t.ordinal() == ordinal) {
                    return t;
                }
            }
            throw new IllegalArgumentException();
        }

        /**
         * Labels in ordinal order, so index i of the result is the label of the constant that
         * valueOf(i) returns.
         */
        public static int[] getStrResIds() {
            BoardType[] types = values();
            int length = types.length;
            int[] ids = new int[length];
            for (int i = 0; i < length; i++) {
                ids[i] = types[i].strResId;
            }
            return ids;
        }
    }

    /**
     * Set counts used by Tennis rules: Set1, Sets3 and Sets5 at ordinals 0, 1 and 2.
     */
    public enum NumOfSets {
        Set1(R.string.SS452),
        Sets3(R.string.SS453),
        Sets5(R.string.SS454);
        private final int strResId;
        NumOfSets(int strResId) {
            this.strResId = strResId;
        }

        public int getStrResId() {
            return strResId;
        }

        /**
         * Lookup by ordinal; any int outside 0..2 throws IllegalArgumentException.
         */
        public static NumOfSets valueOf(int ordinal) {
            for (NumOfSets t : NumOfSets.values()) {
                if (t.ordinal() == ordinal) {
                    return t;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * Games-per-set choices; each has a label resource and a separate summary resource.
     */
    public enum NumOfGames {
        Games4(R.string.SS474, R.string.SS466),
        Games6(R.string.SS475, R.string.SS467),
        Games8(R.string.SS476, R.string.SS477);
        private final int strResId;
        private final int summaryResId;
        NumOfGames(int strResId, int summaryResId) {
            this.strResId = strResId;
            this.summaryResId = summaryResId;
        }

        public int getStrResId() {
            return strResId;
        }

        public int getSummaryResId() {
            return summaryResId;
        }

        /**
         * Same ordinal lookup as the other enums; any int outside 0..2 throws
         * IllegalArgumentException.
         */
        public static NumOfGames valueOf(int ordinal) {
            for (NumOfGames t : NumOfGames.values()) {
                if (t.ordinal() == ordinal) {
                    return t;
                }
            }
            throw new IllegalArgumentException();
        }

        /**
         * Returns only the label ids, not the summary ids, in ordinal order.
         */
        public static int[] getStrResIds() {
            NumOfGames[] types = values();
            int length = types.length;
            int[] ids = new int[length];
            for (int i = 0; i < length; i++) {
                ids[i] = types[i].strResId;
            }
            return ids;
        }
    }

    /**
     * Advantage rule choices; each has a label resource and a summary resource, the summary read
     * through getSummaryResId.
     */
    public enum AdvantageType {
        WithAd(R.string.SS456, R.string.SS470),
        NoAd(R.string.SS462, R.string.SS471),
        SemiAd(R.string.SS469, R.string.SS472);
        private final int strResId;
        private final int summaryResId;
        AdvantageType(int strResId, int summaryResId) {
            this.strResId = strResId;
            this.summaryResId = summaryResId;
        }

        public int getStrResId() {
            return strResId;
        }

        public int getSummaryResId() {
            return summaryResId;
        }

        /**
         * Label ids in ordinal order: WithAd, NoAd, SemiAd.
         */
        public static int[] getStrResIds() {
            AdvantageType[] types = values();
            int length = types.length;
            int[] ids = new int[length];
            for (int i = 0; i < length; i++) {
                ids[i] = types[i].strResId;
            }
            return ids;
        }
    }
}
