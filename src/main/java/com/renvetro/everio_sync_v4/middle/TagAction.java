/*
 * Drives a camera's tagging web API as a queue of serial tasks. Each public action builds a task
 * list that first cancels any pending timer, then sends one or more HTTP requests through
 * httpFunction, reads the resulting status back with a StateTask, and ends by arming either the
 * periodic timer or the delay timer. Responses arrive through TagActionCallbackImpl and are
 * forwarded to mTasks. Tasks pass state to one another through fields: camera specs and display
 * limits, the cached team table, and the last status in mState. Polling keeps calling start(),
 * which reruns init() until specs (and the team table, when enabled) have loaded, and runs state()
 * after that. Callers receive results through Callback.
 */
package com.renvetro.everio_sync_v4.middle;

import android.os.Handler;
import android.util.Log;

import com.renvetro.everio_sync_v4.CameraConnection;
import com.renvetro.everio_sync_v4.middle.webapi.TagHttpImpl;
import com.renvetro.everio_sync_v4.platform.data.CssColor;
import com.renvetro.everio_sync_v4.platform.data.DataBundle;
import com.renvetro.everio_sync_v4.platform.data.TagTypes;
import com.renvetro.everio_sync_v4.platform.http.TagSerialTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class TagAction {
    private static final boolean D = false;
    private static final String TAG = "EVERIO TagAction";

    /**
     * May be null. Every use is null-checked, so a null callback only drops the notifications.
     */
    private final Callback callback;

    /**
     * Names the action that produced a tagging result or a status read. StateTask uses it to
     * derive isDelaying and isMarksDelaying.
     */
    public enum ActionType {
        Init,
        State,
        Mark,
        GameStart,
        GameEnd,
        ScoreAdd,
        ScoreEdit,
        Caption,
        Undo,
    }

    /**
     * onTagging reports the outcome of an action request. onStatusModified follows each status
     * read; the shown calls always pass true, and pass null status when the response had no data.
     * onError carries HTTP error responses.
     */
    public interface Callback {
        void onTagging(boolean isTagged, ActionType actionType);

        void onStatusModified(boolean dataActivated, TagTypes.TagStatus tagStatus);

        void onError(int responseCode, int errorCode);
    }

    /**
     * One entry of the team table. Teams built from caller input start with gid -1 until
     * SetTeamTask stores the id the server returns.
     */
    private static class Team {
        int gid;
        public String name;
        public String color;
        String[] members;

        /**
         * Null arguments leave the matching field null. Members are cloned, so later edits to the
         * caller's array do not reach the team.
         */
        Team(int id, String name, String color, String[] names) {
            this.gid = id;
            if (name != null) {
                this.name = name;
            }
            if (color != null) {
                this.color = color;
            }
            if (names != null) {
                this.members = names.clone();
            }
        }

        /**
         * gid is not copied, so a copy keeps gid 0. Lookups still work because equals ignores gid;
         * GameStartTask reads the id from the table entry it finds, not from its copy.
         */
        Team(Team obj) {
            if (obj != null) {
                if (obj.name != null) {
                    this.name = obj.name;
                }
                if (obj.color != null) {
                    this.color = obj.color;
                }
                if (obj.members != null) {
                    this.members = obj.members.clone();
                }
            }
        }

        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj != null) {
                Team other = (Team) obj;

                boolean nameEquals = (this.name == null ? (other.name == null) : this.name.equals(other.name));
                if (nameEquals) {
                    // An unparsable color is treated as 0
                    int color0 = 0;
                    try {
                        color0 = CssColor.parseColor(this.color);
                    } catch (IllegalArgumentException ignore) {
                    }
                    // Two colors that both fail to parse compare equal, and so does a failed parse
                    // against a color that parses to 0.
                    int color1 = 0;
                    try {
                        color1 = CssColor.parseColor(other.color);
                    } catch (IllegalArgumentException ignore) {
                    }
                    result = (color0 == color1) && this.equalsMembers(other);
                }
            }
            return result;
        }

        /**
         * Both arrays null gives true, exactly one null gives false, otherwise the arrays are
         * compared element by element in order, so {"A","B"} and {"B","A"} are not equal.
         */
        boolean equalsMembers(Team obj) {
            boolean result = false;
            if (obj != null) {
                if ((this.members == null) && (obj.members == null)) {
                    result = true;
                } else if ((this.members != null) && (obj.members != null)) {
                    result = Arrays.equals(this.members, obj.members);
                }
            }
            return result;
        }
    }

    /**
     * Milliseconds that java.util.Timer waits before the periodic timer calls start().
     * setLoadingInterval only affects timers armed after the call.
     */
    private long mPeriodicLoadInterval = 5000;
    /**
     * Cookie, address and port are read from CameraConnection once, when this TagAction is
     * constructed.
     */
    private final TagHttpImpl httpFunction =
            new TagHttpImpl(CameraConnection.INSTANCE.getCookie(), CameraConnection.INSTANCE.getIpAddress(),
                    CameraConnection.INSTANCE.getPort(), new TagActionCallbackImpl());
    /**
     * Volatile because timer threads read it in run(). Null means no timer is armed.
     */
    private volatile Timer mTimer;
    private TagSerialTask mTasks;

    /**
     * Rebuilt by TeamTableTask, appended to by SetTeamTask, and searched by GameStartTask and
     * StateTask to map gids to team data.
     */
    private ArrayList<Team> mTeamTable;
    /**
     * Set when the specs and team table responses arrive, and checked by start(). Nothing here
     * resets them, so after the first successful load start() goes straight to state(), even after
     * stop().
     */
    private volatile boolean mIsGetSpecsDone;
    private volatile boolean mIsGetTeamTableDone;
    private final boolean mUseTeamTable;

    /**
     * Filled from the specs response and passed to requestTeamTable, so SpecsTask has to run
     * before TeamTableTask.
     */
    private String mDefaultTeamsRef = null;
    /**
     * Milliseconds before the status is read again after a tagging action. Holds 5000 until a
     * specs response overwrites it.
     */
    private long mMarkerIntervalLimit = 5000;
    /**
     * These display limits hold defaults until specs arrive and are copied into every TagStatus
     * built by StateTask.
     */
    private int mTeamNameDispLen = 12;
    private int mPersonNameDispLen = 15;
    private int mTeamMbrsDispCount = 24;
    private int mGameTitleDispLen = 30;
    private int mCaptionDispLen = 16;

    private boolean mIsEnabledOverwriteMarker;

    /**
     * Last status read. It is cleared by init() and stop() and is null when a response had no
     * data; TiebreakTask and UndoForOverwriteTask do nothing while it is null.
     */
    private volatile TagTypes.TagStatus mState;

    public TagAction(Callback callback, boolean useTeamTable) {
        this.callback = callback;
        this.mUseTeamTable = useTeamTable;
        mTasks = new TagSerialTask();
        mTeamTable = new ArrayList<Team>();
        mIsGetSpecsDone = false;
        mIsGetTeamTableDone = false;
        mIsEnabledOverwriteMarker = false;
    }

    public void setLoadingInterval(long interval) {
        mPeriodicLoadInterval = interval;
    }

    public void setEnabledOverwriteMarker(boolean enabled) {
        mIsEnabledOverwriteMarker = enabled;
    }

    /**
     * Example: if specs loaded but the team table is enabled and not yet loaded, the condition
     * fails and init() reloads both before reading the status.
     */
    public boolean start() {
        boolean result;

        if (mIsGetSpecsDone && (!mUseTeamTable || mIsGetTeamTableDone)) {
            result = state();
        } else {
            // If necessary data for TagAction is not obtained, retry to get them.
            result = init();
        }

        return result;
    }

    /**
     * Order matters. SpecsTask supplies mDefaultTeamsRef for TeamTableTask, and the team table has
     * to be filled before StateTask maps gids to names. The final PeriodicTimerTask keeps polling
     * through start().
     */
    public boolean init() {
        boolean result = false;

        // Clearing the last status keeps TiebreakTask and UndoForOverwriteTask from acting on
        // stale data until the next status arrives.
        mState = null;

        final TagAction.ActionType type = TagAction.ActionType.Init;
        TagSerialTask.TaskList newTasks = new TagSerialTask.TaskList();
        newTasks.add(new PreTask());
        newTasks.add(new SpecsTask());
        if (mUseTeamTable) {
            newTasks.add(new TeamTableTask());
        }
        newTasks.add(new StateTask(type));
        newTasks.add(new PeriodicTimerTask());
        mTasks.pushTaskList(newTasks);
        TagSerialTask.NextAction task = mTasks.execute();

        // True when execute reports Wait or Busy; any other NextAction makes the action return
        // false.
        if ((task == TagSerialTask.NextAction.Wait) || (task == TagSerialTask.NextAction.Busy)) {
            result = true;
        }

        return result;
    }

    /**
     * Re-reads the status only and then re-arms the periodic timer, so each periodic tick repeats
     * this list.
     */
    public boolean state() {
        boolean result = false;
        final TagAction.ActionType type = TagAction.ActionType.State;
        TagSerialTask.TaskList newTasks = new TagSerialTask.TaskList();
        newTasks.add(new PreTask());
        newTasks.add(new StateTask(type));
        newTasks.add(new PeriodicTimerTask());
        mTasks.pushTaskList(newTasks);
        TagSerialTask.NextAction task = mTasks.execute();

        if ((task == TagSerialTask.NextAction.Wait) || (task == TagSerialTask.NextAction.Busy)) {
            result = true;
        }

        return result;
    }

    /**
     * Ends with DelayTimerTask, so the next status read comes after mMarkerIntervalLimit instead
     * of the polling interval. The StateTask tagged Mark sets both delay flags in the reported
     * status.
     */
    public boolean mark(TagTypes.MarkType markType) {
        boolean result = false;
        final TagAction.ActionType type = TagAction.ActionType.Mark;
        TagSerialTask.TaskList newTasks = new TagSerialTask.TaskList();
        newTasks.add(new PreTask());
        newTasks.add(new MarkerTask(markType));
        newTasks.add(new StateTask(type));
        newTasks.add(new DelayTimerTask());
        mTasks.pushTaskList(newTasks);
        TagSerialTask.NextAction task = mTasks.execute();

        if ((task == TagSerialTask.NextAction.Wait) || (task == TagSerialTask.NextAction.Busy)) {
            result = true;
        }

        return result;
    }

    /**
     * Both teams start with gid -1. Each SetTeamTask registers a team that is not yet in
     * mTeamTable, and GameStartTask then finds the two registered entries by equality to get their
     * gids.
     */
    public boolean gameStart(TagTypes.RuleConfig rule, String gameTitle,
                             String name0, String color0, String[] members0,
                             String name1, String color1, String[] members1) {
        boolean result = false;
        final TagAction.ActionType type = TagAction.ActionType.GameStart;
        Team team0 = new Team(-1, name0, color0, members0);
        Team team1 = new Team(-1, name1, color1, members1);
        TagSerialTask.TaskList newTasks = new TagSerialTask.TaskList();
        newTasks.add(new PreTask());
        newTasks.add(new SetTeamTask(team0));
        newTasks.add(new SetTeamTask(team1));
        newTasks.add(new GameStartTask(rule, gameTitle, team0, team1));
        newTasks.add(new StateTask(type));
        newTasks.add(new DelayTimerTask());
        mTasks.pushTaskList(newTasks);
        TagSerialTask.NextAction task = mTasks.execute();

        if ((task == TagSerialTask.NextAction.Wait) || (task == TagSerialTask.NextAction.Busy)) {
            result = true;
        }

        return result;
    }

    /**
     * Sends the game end, reads the status (isDelaying true), and then waits mMarkerIntervalLimit
     * before the next read.
     */
    public boolean gameEnd() {
        boolean result = false;
        final TagAction.ActionType type = TagAction.ActionType.GameEnd;
        TagSerialTask.TaskList newTasks = new TagSerialTask.TaskList();
        newTasks.add(new PreTask());
        newTasks.add(new GameEndTask());
        newTasks.add(new StateTask(type));
        newTasks.add(new DelayTimerTask());
        mTasks.pushTaskList(newTasks);
        TagSerialTask.NextAction task = mTasks.execute();

        if ((task == TagSerialTask.NextAction.Wait) || (task == TagSerialTask.NextAction.Busy)) {
            result = true;
        }

        return result;
    }

    /**
     * These overloads fix the layer count at 1, 2 or 3 and pass 0 for unused points. For example,
     * scoreAdd(5, 1, 2, false) becomes scoreAdd(2, 5, 1, 2, 0, false).
     */
    public boolean scoreAdd(int teamId, int point1, boolean isTiebreak) {
        return this.scoreAdd(1, teamId, point1, 0, 0, isTiebreak);
    }

    public boolean scoreAdd(int teamId, int point1, int point2, boolean isTiebreak) {
        return this.scoreAdd(2, teamId, point1, point2, 0, isTiebreak);
    }

    public boolean scoreAdd(int teamId, int point1, int point2, int point3, boolean isTiebreak) {
        return this.scoreAdd(3, teamId, point1, point2, point3, isTiebreak);
    }

    /**
     * Runs an optional undo, then a tiebreak toggle, then the score request itself. The undo and
     * tiebreak tasks both decide from mState as it stands when they run.
     */
    private boolean scoreAdd(int maxLayer, int teamId,
                             int point1, int point2, int point3, boolean isTiebreak) {
        boolean result = false;
        final TagAction.ActionType type = TagAction.ActionType.ScoreAdd;
        TagSerialTask.TaskList newTasks = new TagSerialTask.TaskList();
        newTasks.add(new PreTask());
        // Only when overwriting is enabled can a score entered right after a marker first undo
        // that marker; UndoForOverwriteTask applies the remaining conditions.
        if (mIsEnabledOverwriteMarker) {
            newTasks.add(new UndoForOverwriteTask());
        }
        newTasks.add(new TiebreakTask(isTiebreak));
        newTasks.add(new ScoreAddTask(maxLayer, teamId, point1, point2, point3));
        newTasks.add(new StateTask(type));
        newTasks.add(new DelayTimerTask());
        mTasks.pushTaskList(newTasks);
        TagSerialTask.NextAction task = mTasks.execute();

        if ((task == TagSerialTask.NextAction.Wait) || (task == TagSerialTask.NextAction.Busy)) {
            result = true;
        }

        return result;
    }

    /**
     * The single-layer overload passes set 0 for both teams.
     */
    public boolean scoreEdit(int teamId0, int point0, int teamId1, int point1) {
        return this.scoreEdit(1, teamId0, 0, point0, teamId1, 0, point1);
    }

    public boolean scoreEdit(int teamId0, int set0, int point0, int teamId1, int set1, int point1) {
        return this.scoreEdit(2, teamId0, set0, point0, teamId1, set1, point1);
    }

    /**
     * Same shape as scoreAdd without the undo and tiebreak steps. The result is reported as
     * ScoreEdit, followed by a delayed status read.
     */
    private boolean scoreEdit(int maxLayer, int teamId0, int set0, int point0, int teamId1, int set1, int point1) {
        boolean result = false;
        final TagAction.ActionType type = TagAction.ActionType.ScoreEdit;
        TagSerialTask.TaskList newTasks = new TagSerialTask.TaskList();
        newTasks.add(new PreTask());
        newTasks.add(new ScoreEditTask(
                maxLayer, teamId0, set0, point0, teamId1, set1, point1));
        newTasks.add(new StateTask(type));
        newTasks.add(new DelayTimerTask());
        mTasks.pushTaskList(newTasks);
        TagSerialTask.NextAction task = mTasks.execute();

        if ((task == TagSerialTask.NextAction.Wait) || (task == TagSerialTask.NextAction.Busy)) {
            result = true;
        }

        return result;
    }

    /**
     * Ends with the periodic timer rather than the delay timer, and its StateTask reports
     * isDelaying false.
     */
    public boolean undo() {
        boolean result = false;
        final TagAction.ActionType type = TagAction.ActionType.Undo;
        TagSerialTask.TaskList newTasks = new TagSerialTask.TaskList();
        newTasks.add(new PreTask());
        newTasks.add(new UndoTask());
        newTasks.add(new StateTask(type));
        newTasks.add(new PeriodicTimerTask());
        mTasks.pushTaskList(newTasks);
        TagSerialTask.NextAction task = mTasks.execute();

        if ((task == TagSerialTask.NextAction.Wait) || (task == TagSerialTask.NextAction.Busy)) {
            result = true;
        }

        return result;
    }

    /**
     * Clears the status, cancels the timer, and aborts the HTTP layer and the task queue. The load
     * flags stay set, so a later start() runs state() without reloading specs.
     */
    public void stop() {
        mState = null;
        stopTimer();
        if (httpFunction != null) {
            httpFunction.abort();
        }
        if (mTasks != null) {
            mTasks.abort();
        }
    }

    /**
     * stopTimer runs first, so at most one timer is armed through mTimer. Timer(true) runs on a
     * daemon thread. run() skips the call once stopTimer has cleared mTimer; otherwise start() and
     * its task list begin on the timer thread.
     */
    private void startPeriodicTimer() {
        stopTimer();
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mTimer != null) {
                    start();
                }
            }
        }, mPeriodicLoadInterval);
    }

    /**
     * Like startPeriodicTimer, but it waits mMarkerIntervalLimit and calls state() rather than
     * start(), so it never retries init().
     */
    private void startDelayTimer() {
        stopTimer();
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mTimer != null) {
                    state();
                }
            }
        }, mMarkerIntervalLimit);
    }

    /**
     * Cancelling drops the scheduled run. Nulling the field makes a run that is already firing
     * skip its call.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Passes response and error callbacks from the HTTP layer to mTasks. The remaining three
     * callbacks only write a debug log.
     */
    private class TagActionCallbackImpl implements TagHttpImpl.Callback {
        @Override
        public void onErrorResponsed(int responseCode, int errorCode) {
            if (mTasks != null) {
                mTasks.onErrorResponsed(responseCode, errorCode);
            }
        }

        @Override
        public void onResponsed(boolean isOk, DataBundle result) {
            if (mTasks != null) {
                mTasks.onResponsed(isOk, result);
            }
        }

        @Override
        public void onRequestError() {
            Log.d(TAG, "onRequestError");
        }

        @Override
        public void onResponseError(int responseCode) {
            Log.d(TAG, "onResponseError");
        }

        @Override
        public void onResponseCompleted(String response) {
            Log.d(TAG, "onResponseCompleted");
        }
    }

    /**
     * Requests the camera specs. Returns Wait when the request started and Skip when it did not.
     */
    private class SpecsTask implements TagSerialTask.Task {
        @Override
        public TagSerialTask.NextAction onRequest() {
            boolean isStarted = false;

            if (httpFunction != null) {
                isStarted = httpFunction.requestSpecs();
            }

            return isStarted ? TagSerialTask.NextAction.Wait : TagSerialTask.NextAction.Skip;
        }

        @Override
        public void onResponsed(boolean isOk, DataBundle result) {
            // A null result keeps the default limits, but the specs are still marked as loaded
            // below.
            if (result != null) {
                mDefaultTeamsRef = result.getString("default-teams-ref");
                mMarkerIntervalLimit = result.getInt("marker-interval-limit");
                mTeamNameDispLen = result.getInt("team-name-disp-len");
                mPersonNameDispLen = result.getInt("person-name-disp-len");
                mTeamMbrsDispCount = result.getInt("team-mbrs-disp-count");
                mGameTitleDispLen = result.getInt("game-title-disp-len");
                mCaptionDispLen = result.getInt("caption-disp-len");
            }
            mIsGetSpecsDone = true;
        }

        @Override
        public void onErrorResponsed(int responseCode, int errorCode) {
            if (mTasks != null) {
                mTasks.abort();
            }

            startPeriodicTimer();

            if (TagAction.this.callback != null) {
                if (errorCode != HttpURLConnection.HTTP_UNAVAILABLE) {
                    TagAction.this.callback.onError(responseCode, errorCode);
                }
            }
        }
    }

    private class TeamTableTask implements TagSerialTask.Task {
        @Override
        public TagSerialTask.NextAction onRequest() {
            boolean isStarted = false;

            if (httpFunction != null) {
                // Depends on mDefaultTeamsRef from the specs response, which is null if specs did
                // not supply it.
                isStarted = httpFunction.requestTeamTable(TagAction.this.mDefaultTeamsRef);
            }

            return isStarted ? TagSerialTask.NextAction.Wait : TagSerialTask.NextAction.Skip;
        }

        @Override
        public void onResponsed(boolean isOk, DataBundle result) {
            // Starts a fresh list, so entries appended earlier by SetTeamTask survive only if the
            // server lists them again.
            mTeamTable = new ArrayList<Team>();
            if (result != null) {
                int[] gids = result.getIntArray("gids");
                for (int id : gids) {
                    // Keys are built per gid. For gid 7 the task reads "names.7", "color.7" and
                    // "mbrs.7".
                    String[] names = result.getStringArray("names." + id);
                    String color = result.getString("color." + id);
                    // The team name is the first entry of the names array, or null when the array
                    // is missing or empty.
                    String teamName = (((names != null) && (names.length > 0)) ? names[0] : null);
                    String[] teamMembers = result.getStringArray("mbrs." + id);
                    mTeamTable.add(new Team(id, teamName, color, teamMembers));
                }
            }
            mIsGetTeamTableDone = true;
        }

        @Override
        public void onErrorResponsed(int responseCode, int errorCode) {
            // Same retry path as a specs error: abort the list, poll again through start(), and
            // stay silent on 503.
            if (mTasks != null) {
                mTasks.abort();
            }

            startPeriodicTimer();

            if (TagAction.this.callback != null) {
                if (errorCode != HttpURLConnection.HTTP_UNAVAILABLE) {
                    TagAction.this.callback.onError(responseCode, errorCode);
                }
            }
        }
    }

    /**
     * Reads the current status, converts it to a TagStatus, stores it in mState and reports it.
     * mFromAction records which action list the read belongs to.
     */
    private class StateTask implements TagSerialTask.Task {
        private final ActionType mFromAction;

        StateTask(ActionType fromAction) {
            mFromAction = fromAction;
        }

        @Override
        public TagSerialTask.NextAction onRequest() {
            boolean isStarted = false;

            if (httpFunction != null) {
                isStarted = httpFunction.requestState();
            }

            return isStarted ? TagSerialTask.NextAction.Wait : TagSerialTask.NextAction.Skip;
        }

        @Override
        public void onResponsed(boolean isOk, DataBundle result) {
            TagTypes.TagStatus state = null;
            if (result != null) {
                state = new TagTypes.TagStatus();
                state.videoRec = result.getBool("video-rec");
                state.devFull = result.getBool("dev-full");
                state.devProtect = result.getBool("dev-protect");
                state.isGameStarted = result.getBool("isGameStarted");
                state.isEnabledMarkButton = result.getBool("isMarkEnabled");
                state.isEnabledGameStartButton = result.getBool("isGameStartEnabled");
                state.isEnabledGameEndButton = result.getBool("isGameEndEnabled");
                state.isEnabledScoreButton = result.getBool("isScoreEnabled");
                state.isEnabledCaptionButton = result.getBool("isCaptionEnabled");
                state.isEnabledUndoButton = result.getBool("isUndoEnabled");
                state.isTiebreak = result.getBool("isTiebreak");

                // Scores are interleaved by team. Indexes 0 and 1 are layer 1 for teams 0 and 1, 2
                // and 3 are layer 2, and 4 and 5 are layer 3. With a two-element array only the
                // layer 1 scores are set; the read of index 2 or 3 throws, and the higher layers
                // keep their defaults.
                int[] scores = result.getIntArray("scores");
                if (scores != null) {
                    try {
                        state.teamScore0 = scores[0];
                        state.teamScore0_L2 = scores[2];
                        state.teamScore0_L3 = scores[4];
                    } catch (IndexOutOfBoundsException ignore) {
                    }

                    try {
                        state.teamScore1 = scores[1];
                        state.teamScore1_L2 = scores[3];
                        state.teamScore1_L3 = scores[5];
                    } catch (IndexOutOfBoundsException ignore) {
                    }
                }

                int[] gids = result.getIntArray("gids");
                // Team data is filled only when at least two gids are present.
                if ((gids != null) && (2 <= gids.length)) {
                    // A gid with no table entry leaves its id at 0 and its name, color and members
                    // unset.
                    state.teamId0 = 0;
                    state.teamId1 = 0;
                    for (Team team : mTeamTable) {
                        // Stops scanning once both ids are found, which needs both gids to be
                        // positive.
                        if ((state.teamId0 > 0) && (state.teamId1 > 0)) {
                            break;
                        }
                        try {
                            if (team.gid == gids[0]) {
                                state.teamId0 = team.gid;
                                state.teamName0 = team.name;
                                state.teamColor0 = team.color;
                                if (team.members != null) {
                                    // Members are copied into new arrays, so the status does not
                                    // share arrays with mTeamTable.
                                    state.teamMember0 = new String[team.members.length];
                                    System.arraycopy(team.members, 0, state.teamMember0, 0, state.teamMember0.length);
                                }
                            }
                            if (team.gid == gids[1]) {
                                state.teamId1 = team.gid;
                                state.teamName1 = team.name;
                                state.teamColor1 = team.color;
                                if (team.members != null) {
                                    state.teamMember1 = new String[team.members.length];
                                    System.arraycopy(team.members, 0, state.teamMember1, 0, state.teamMember1.length);
                                }
                            }
                        } catch (NullPointerException ignore) {
                        } catch (IndexOutOfBoundsException ignore) {
                        }
                    }
                }

                // TagStatus items not provided from Everio
                state.isDelaying = (mFromAction != null)
                        && (mFromAction != ActionType.Init)
                        && (mFromAction != ActionType.State)
                        && (mFromAction != ActionType.Undo);
                // isDelaying (set just above) is true after Mark, GameStart, GameEnd, ScoreAdd,
                // ScoreEdit and Caption, and false after Init, State, Undo or a null action.
                // isMarksDelaying is true only after Mark, and UndoForOverwriteTask checks it.
                state.isMarksDelaying = (mFromAction == ActionType.Mark);
                state.nameDispLen = mTeamNameDispLen;
                state.playerNameDispLen = mPersonNameDispLen;
                state.playerNamesDispCount = mTeamMbrsDispCount;
                state.gameTitleDispLen = mGameTitleDispLen;
                state.captionDispLen = mCaptionDispLen;

                state.gameTitle = result.getString("gameTitle");
                state.caption = result.getString("captionComment");

                int sportsId = result.getInt("sportsId");
                state.rule = new TagTypes.RuleConfig(sportsId);
            }
            // Stored before the callback runs, so later TiebreakTask and UndoForOverwriteTask see
            // this status. A response without data stores null.
            mState = state;

            if (TagAction.this.callback != null) {
                // Called even when state is null.
                TagAction.this.callback.onStatusModified(true, state);
            }
        }

        @Override
        public void onErrorResponsed(int responseCode, int errorCode) {
            // Unlike the specs and team table tasks, this handler neither aborts the list nor arms
            // a timer, and it does not filter 503.
            if (TagAction.this.callback != null) {
                TagAction.this.callback.onError(responseCode, errorCode);
            }
        }
    }

    /**
     * Registers one caller team on the camera unless an equal team is already in mTeamTable.
     */
    private class SetTeamTask implements TagSerialTask.Task {
        private Team mTeam;

        SetTeamTask(Team team) {
            if (team != null) {
                // The copy starts with gid 0 and receives the server's gid on success. The
                // caller's Team keeps -1.
                mTeam = new Team(team);
            }
        }

        @Override
        public TagSerialTask.NextAction onRequest() {
            boolean isStarted = false;

            // Example: a team whose name, color and members match an existing table entry is
            // skipped with Skip, and GameStartTask later finds that entry's gid.
            if (!mTeamTable.contains(mTeam) && (httpFunction != null)) {
                // The API takes an array of names; only the team name is sent here.
                String[] names = {mTeam.name};
                isStarted = httpFunction.requestSetTeam(names, mTeam.color, mTeam.members);
            }

            return isStarted ? TagSerialTask.NextAction.Wait : TagSerialTask.NextAction.Skip;
        }

        @Override
        public void onResponsed(boolean isOk, DataBundle result) {
            if (isOk && (result != null)) {
                int[] gids = result.getIntArray("gids");
                if ((gids != null) && (1 <= gids.length)) {
                    // Checked again so an equal team added while the request was pending is not
                    // listed twice.
                    if (!mTeamTable.contains(mTeam)) {
                        mTeam.gid = gids[0];
                        mTeamTable.add(mTeam);
                    }
                }
            } else if (TagAction.this.callback != null) {
                // When the response is not OK or carries no data, the outcome is reported as a
                // GameStart tagging result with isOk as received.
                TagAction.this.callback.onTagging(isOk, ActionType.GameStart);
            }
        }

        @Override
        public void onErrorResponsed(int responseCode, int errorCode) {
            if (TagAction.this.callback != null) {
                TagAction.this.callback.onError(responseCode, errorCode);
            }
        }
    }

    private class GameStartTask implements TagSerialTask.Task {
        private Handler mLocalHandler;
        private TagTypes.RuleConfig mRule;
        private String mGameTitle;
        private Team mTeam0 = null;
        private Team mTeam1 = null;
        private int mTeamId0 = -1;
        private int mTeamId1 = -1;

        GameStartTask(TagTypes.RuleConfig rule, String gameTitle, Team team0, Team team1) {
            mRule = new TagTypes.RuleConfig(rule);
            if (gameTitle != null) {
                mGameTitle = gameTitle;
            }
            if (team0 != null) {
                mTeam0 = new Team(team0);
            }
            if (team1 != null) {
                mTeam1 = new Team(team1);
            }
            // Binds to the Looper of the thread that built the task, which is the thread that
            // called gameStart(). Android throws here if that thread has no Looper.
            mLocalHandler = new Handler();
        }

        @Override
        public TagSerialTask.NextAction onRequest() {
            boolean isStarted = false;

            try {
                // If the team is missing, indexOf returns -1 and get(-1) throws
                // IndexOutOfBoundsException. The exception is caught and the id stays -1.
                int index0 = mTeamTable.indexOf(mTeam0);
                mTeamId0 = mTeamTable.get(index0).gid;
            } catch (NullPointerException ignore) {
            } catch (IndexOutOfBoundsException ignore) {
            }

            try {
                int index1 = mTeamTable.indexOf(mTeam1);
                mTeamId1 = mTeamTable.get(index1).gid;
            } catch (NullPointerException ignore) {
            } catch (IndexOutOfBoundsException ignore) {
            }

            // Both ids have to be positive and distinct. Example: if both caller teams equal the
            // same table entry, both lookups return the same gid and no request is sent.
            if ((mTeamId0 > 0) && (mTeamId1 > 0) && (mTeamId0 != mTeamId1)) {
                if (httpFunction != null) {
                    isStarted = httpFunction.requestGameStart(mRule.getId(),
                            mGameTitle, mTeamId0, mTeamId1);
                }
            } else {
                // The failure is reported only when this request runs on a thread other than the
                // one that built the task; on that thread the Skip result is all that follows.
                if (Thread.currentThread() != mLocalHandler.getLooper().getThread()) {
                    if (TagAction.this.callback != null) {
                        TagAction.this.callback.onTagging(false, ActionType.GameStart);
                    }
                }
            }

            // Wait only when the game start request started; a failed lookup or an unstarted
            // request gives Skip.
            return isStarted ? TagSerialTask.NextAction.Wait : TagSerialTask.NextAction.Skip;
        }

        @Override
        public void onResponsed(boolean isOk, DataBundle result) {
            if (TagAction.this.callback != null) {
                TagAction.this.callback.onTagging(isOk, ActionType.GameStart);
            }
        }

        @Override
        public void onErrorResponsed(int responseCode, int errorCode) {
            if (TagAction.this.callback != null) {
                TagAction.this.callback.onError(responseCode, errorCode);
            }
        }
    }

    private class GameEndTask implements TagSerialTask.Task {
        @Override
        public TagSerialTask.NextAction onRequest() {
            boolean isStarted = false;

            if (httpFunction != null) {
                isStarted = httpFunction.requestGameEnd();
            }

            return isStarted ? TagSerialTask.NextAction.Wait : TagSerialTask.NextAction.Skip;
        }

        @Override
        public void onResponsed(boolean isOk, DataBundle result) {
            if (TagAction.this.callback != null) {
                TagAction.this.callback.onTagging(isOk, ActionType.GameEnd);
            }
        }

        @Override
        public void onErrorResponsed(int responseCode, int errorCode) {
            if (TagAction.this.callback != null) {
                TagAction.this.callback.onError(responseCode, errorCode);
            }
        }
    }

    private class ScoreAddTask implements TagSerialTask.Task {
        private int mLayer;
        private int mId;
        private int mPoint1;
        private int mPoint2;
        private int mPoint3;

        ScoreAddTask(int layer, int teamId, int point1, int point2, int point3) {
            mLayer = layer;
            mId = teamId;
            mPoint1 = point1;
            mPoint2 = point2;
            mPoint3 = point3;
        }

        /**
         * Returns Wait when the score request started, otherwise Skip. The layer count and unused
         * zero points come from the scoreAdd overloads.
         */
        @Override
        public TagSerialTask.NextAction onRequest() {
            boolean isStarted;

            isStarted = httpFunction.requestAddScore(mLayer, mId, mPoint1, mPoint2, mPoint3);

            return isStarted ? TagSerialTask.NextAction.Wait : TagSerialTask.NextAction.Skip;
        }

        @Override
        public void onResponsed(boolean isOk, DataBundle result) {
            if (TagAction.this.callback != null) {
                TagAction.this.callback.onTagging(isOk, ActionType.ScoreAdd);
            }
        }

        @Override
        public void onErrorResponsed(int responseCode, int errorCode) {
            if (TagAction.this.callback != null) {
                TagAction.this.callback.onError(responseCode, errorCode);
            }
        }
    }

    private class ScoreEditTask implements TagSerialTask.Task {
        private int mLayer, mId0, mSet0, mPoint0, mId1, mSet1, mPoint1;

        ScoreEditTask(int layer, int teamId0, int set0, int point0, int teamId1, int set1, int point1) {
            this.mLayer = layer;
            this.mId0 = teamId0;
            this.mSet0 = set0;
            this.mPoint0 = point0;
            this.mId1 = teamId1;
            this.mSet1 = set1;
            this.mPoint1 = point1;
        }

        /**
         * Sends both teams' set and point values in one request, with the layer count taken from
         * the scoreEdit overload.
         */
        @Override
        public TagSerialTask.NextAction onRequest() {
            boolean isStarted;

            isStarted = httpFunction.requestEditScore(mLayer, mId0, mSet0, mPoint0, mId1, mSet1, mPoint1);

            return isStarted ? TagSerialTask.NextAction.Wait : TagSerialTask.NextAction.Skip;
        }

        @Override
        public void onResponsed(boolean isOk, DataBundle result) {
            if (TagAction.this.callback != null) {
                TagAction.this.callback.onTagging(isOk, ActionType.ScoreEdit);
            }
        }

        @Override
        public void onErrorResponsed(int responseCode, int errorCode) {
            if (TagAction.this.callback != null) {
                TagAction.this.callback.onError(responseCode, errorCode);
            }
        }
    }

    private class UndoTask implements TagSerialTask.Task {
        @Override
        public TagSerialTask.NextAction onRequest() {
            boolean isStarted = false;

            if (httpFunction != null) {
                isStarted = httpFunction.requestUndo();
            }

            return isStarted ? TagSerialTask.NextAction.Wait : TagSerialTask.NextAction.Skip;
        }

        /**
         * Also handles the responses of UndoForOverwriteTask, which reuses this class, so both
         * report as Undo.
         */
        @Override
        public void onResponsed(boolean isOk, DataBundle result) {
            if (TagAction.this.callback != null) {
                TagAction.this.callback.onTagging(isOk, ActionType.Undo);
            }
        }

        @Override
        public void onErrorResponsed(int responseCode, int errorCode) {
            if (TagAction.this.callback != null) {
                TagAction.this.callback.onError(responseCode, errorCode);
            }
        }
    }

    private class MarkerTask implements TagSerialTask.Task {
        private TagTypes.MarkType mMarkType;

        MarkerTask(TagTypes.MarkType markType) {
            mMarkType = markType;
        }

        @Override
        public TagSerialTask.NextAction onRequest() {
            boolean isStarted = false;

            if (httpFunction != null) {
                // Sends the marker's tid, read from mMarkType when the request runs.
                isStarted = httpFunction.requestMarker(mMarkType.getTid());
            }

            return isStarted ? TagSerialTask.NextAction.Wait : TagSerialTask.NextAction.Skip;
        }

        @Override
        public void onResponsed(boolean isOk, DataBundle result) {
            if (TagAction.this.callback != null) {
                TagAction.this.callback.onTagging(isOk, ActionType.Mark);
            }
        }

        @Override
        public void onErrorResponsed(int responseCode, int errorCode) {
            if (TagAction.this.callback != null) {
                TagAction.this.callback.onError(responseCode, errorCode);
            }
        }
    }

    /**
     * Arms polling and returns Skip without sending a request, so the response handlers have
     * nothing to do.
     */
    private class PeriodicTimerTask implements TagSerialTask.Task {
        @Override
        public TagSerialTask.NextAction onRequest() {
            startPeriodicTimer();
            return TagSerialTask.NextAction.Skip;
        }

        @Override
        public void onResponsed(boolean isOk, DataBundle result) {
        }

        @Override
        public void onErrorResponsed(int responseCode, int errorCode) {
        }
    }

    /**
     * Arms the single-shot status re-read after mMarkerIntervalLimit and returns Skip without
     * sending a request.
     */
    private class DelayTimerTask implements TagSerialTask.Task {
        @Override
        public TagSerialTask.NextAction onRequest() {
            startDelayTimer();
            return TagSerialTask.NextAction.Skip;
        }

        @Override
        public void onResponsed(boolean isOk, DataBundle result) {
        }

        @Override
        public void onErrorResponsed(int responseCode, int errorCode) {
        }
    }

    /**
     * First in every task list. It cancels a pending timer so that timer cannot fire start() or
     * state() while the new list runs.
     */
    private class PreTask implements TagSerialTask.Task {
        @Override
        public TagSerialTask.NextAction onRequest() {
            stopTimer();
            return TagSerialTask.NextAction.Skip;
        }

        @Override
        public void onResponsed(boolean isOk, DataBundle result) {
        }

        @Override
        public void onErrorResponsed(int responseCode, int errorCode) {
        }
    }

    /**
     * Undoes only when the last status came from a Mark and the score button was disabled in it;
     * in every other case, including a null status, it skips.
     */
    private class UndoForOverwriteTask extends UndoTask {
        @Override
        public TagSerialTask.NextAction onRequest() {
            if ((mState != null) && mState.isMarksDelaying && !mState.isEnabledScoreButton) {
                return super.onRequest();
            }
            return TagSerialTask.NextAction.Skip;
        }
    }

    /**
     * Brings the camera's tiebreak mode in line with the requested flag, compared with
     * mState.isTiebreak. It sends a start request when the mode is off and requested, an end
     * request when it is on and not requested, and nothing when they already agree or no status is
     * known.
     */
    private class TiebreakTask implements TagSerialTask.Task {
        private boolean mIsTiebreak;

        TiebreakTask(boolean isTiebreak) {
            mIsTiebreak = isTiebreak;
        }

        @Override
        public TagSerialTask.NextAction onRequest() {
            boolean isStarted = false;

            if (mState != null) {
                if (!mState.isTiebreak && mIsTiebreak) {
                    if (httpFunction != null) {
                        isStarted = httpFunction.requestTiebreakStart();
                    }
                } else if (mState.isTiebreak && !mIsTiebreak) {
                    if (httpFunction != null) {
                        isStarted = httpFunction.requestTiebreakEnd();
                    }
                }
            }

            return isStarted ? TagSerialTask.NextAction.Wait : TagSerialTask.NextAction.Skip;
        }

        /**
         * Success needs no report here; the following ScoreAddTask and StateTask report the
         * outcome.
         */
        @Override
        public void onResponsed(boolean isOk, DataBundle result) {
        }

        @Override
        public void onErrorResponsed(int responseCode, int errorCode) {
            if (TagAction.this.callback != null) {
                TagAction.this.callback.onError(responseCode, errorCode);
            }
        }
    }
}
