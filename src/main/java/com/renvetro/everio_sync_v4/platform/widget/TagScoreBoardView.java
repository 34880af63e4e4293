/*
 * Runs the scoreboard screen. It inflates the board layout, keeps a local rule, team names, tennis
 * players and title, and sends start, mark and score taps to a TagAction. TagAction reports back
 * on other threads through the Callback methods. Those methods post the status or tagging result
 * to a handler, so onDispStatusModified and onDispTagging redraw the board on the UI thread. Until
 * the first status arrives, mState is null and setBoardLocal fills the board from preferences and
 * the TagDatabase. onResume only starts the connection if setHttpClientString has already created
 * the TagAction, and onPause saves the local settings and stops it.
 */
package com.renvetro.everio_sync_v4.platform.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renvetro.everio_sync_v4.CameraConnection;
import com.renvetro.everio_sync_v4.R;
import com.renvetro.everio_sync_v4.middle.TagAction;
import com.renvetro.everio_sync_v4.middle.TagRuler;
import com.renvetro.everio_sync_v4.platform.data.CssColor;
import com.renvetro.everio_sync_v4.platform.data.TagTypes;
import com.renvetro.everio_sync_v4.platform.database.TagDatabase;
import com.renvetro.everio_sync_v4.platform.dialog.TagScoreBoardDialogFragment;
import com.renvetro.everio_sync_v4.platform.dialog.TagTextInputDialog;
import com.renvetro.everio_sync_v4.platform.preference.TagPreferenceManager;
import com.renvetro.everio_sync_v4.platform.preference.TagWallpaperPreference;
import com.renvetro.everio_sync_v4.settings.TagSettingTopActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * @brief 得点板メイン画面のViewクラスです。
 */
public class TagScoreBoardView extends RelativeLayout implements View.OnClickListener, TagTeamBoardView.OnTeamBoardButtonsClickListener, TagAction.Callback {
    /**
     * デバッグフラグです。
     */
    private static final boolean D = false;

    /**
     * デバッグ時のTAG文字列です。
     */
    private static final String TAG = "EVERIO TagScoreBoard";

    /** カスタムレイアウトコントロール */
    private BatteryIconView mBiBatteryIcon;

    /**
     * 復帰処理のピッカーコード(TagSettingTopActivityを使う場合)
     */
    public static final int REQCODE_SETTING = 1;
    /**
     * 復帰処理のピッカーコード(TagSettingTeamActivityを使う場合)
     */
    public static final int REQCODE_TEAMSETTING = 2;
    /**
     * 復帰処理のピッカーコード(TagSettingPlayerActivityを使う場合)
     */
    public static final int REQCODE_PLAYERSETTING = 3;
    /**
     * 復帰処理のピッカーコード(TagSettingTennisActivityを使う場合)
     */
    public static final int REQCODE_TENNISSETTING = 4;

    /**
     * {@link AlertDialog}のIDを一箇所にまとめた定数を宣言するインターフェースです。<br>
     * 最後のIDを示すMAXIDも持っています。
     */
    public interface DialogId {
        /**
         * These ids are handed to TagScoreBoardDialogFragment.newInstance through showDialog, so
         * each value must match what that fragment builds; MAXID holds the highest id in use.
         */
        int TEAM_SELECT = 0;
        int SCORE_EDIT = 1;
        int TEAM_OPTION = 2;
        int GAME_END =  3;
        int UNDO_CHECK = 4;
        int ERROR_COMM = 5;
        int GAME_TITLE = 6;
        int FREE_TEXT = 7;
        int TEAM_OPTION_TENNIS = 8;
        int BOARD_TYPE = 9;
        int MARK_SELECT = 10;
        int GAME_OPTION = 11;
        int GAME_OPTION_TENNIS = 12;
        int MAXID = 12;
    }

    /**
     * 得点板のボタン等の有効/無効の配色のパターンです。
     */
    public enum GrayoutPattern {
        /**
         * instantGrayout currently handles all four patterns the same way, so the choice only
         * labels the caller's situation.
         */
        Mark,
        Undo,
        Init,
        Else
    }

    /**
     * デフォルトのチームカラー(赤)です。
     */
    public static final int TEAMCOLOR_DEF1 = 0xFFFF0000; //red
    /**
     * デフォルトのチームカラー(青)です。
     */
    public static final int TEAMCOLOR_DEF2 = 0xFF0000FF; //blue

    /** 作成したエフェクタ */
    public TagEffector              mEffector;

    /** 作成したDB */
    public TagDatabase              mDb;

    /** 得点板の動作処理 */
    public TagAction                mTagAction;

    /** CAMSから取得した状態 */
    public TagTypes.TagStatus       mState;

    /** 得点板のゲームスタートボタンです。 */
    public ImageButton              mIbGameStart;
    /** 得点板のゲームエンドボタンです。 */
    public ImageButton              mIbGameEnd;
    /** 得点板のマーキングボタンです。 */
    public ImageButton              mIbMark;
    /** 得点板のアンドゥボタンです。 */
    public ImageButton              mIbUndo;
    /** 得点板のチーム毎のチームボードです。 */
    public TagTeamBoardView[]       mTbTeam = new TagTeamBoardView[2];
    /** 得点板のゲームタイトルです。 */
    public TextView                 mTvTitle;

    /** 得点板のGame end確認ダイアログのrec pause選択有無です */
    public CheckBox                 mCbGameEndCheck;

    /** メディア残量の表示です */
    private TextView    mTvMediaRemaining;

    /**
     * ゲーム中に端末側である程度自動で進行していくローカルルール(ゲーム、セット)の情報です。
     */
    public TagTypes.RuleConfig      mLocalRule;

    /**
     * ゲーム中に端末側である程度自動で進行していくタイトルの情報です。
     */
    public String                   mLocalGameTitle;
    /**
     * ゲーム中に端末側である程度自動で進行していくデフォルトのタイトルの情報です。
     */
    public String                   mLocalDefaultGameTitle;
    /**
     * ゲーム中に端末側である程度自動で進行している自チームの情報です。
     */
    public String                   mLocalTeamName0;
    /**
     * ゲーム中に端末側である程度自動で進行している相手チームの情報です。
     */
    public String                   mLocalTeamName1;

    /**
     * ゲーム中に端末側である程度自動で進行している全チームのリストです。
     */
    public String[]                 mLocalTeamList;

    /**
     * テニス選手の配列です。
     */
    public String[] mLocalTennisPlayers = new String[4];

    /**
     * テニスダブルスかどうかです。
     */
    public boolean mLocalDoubles = false;

    /** CAMS側の状態をこのクラスに受け渡すためのコンポーネント */
    private Handler                 mHandler = new TagActionHandler(this);

    /**
     * コンストラクタです。
     */
    public TagScoreBoardView(Context context, AttributeSet attrs) {
        // The layout is inflated with this view as its parent, which is why onCreate can look up
        // the child views with findViewById on this view itself.
        super(context, attrs);
        final View rootView = View.inflate(context, R.layout.tag_scoreboard, this);
        onCreate(rootView);
    }
    /**
     * コンストラクタです。
     */
    public TagScoreBoardView(Context context) {
        // Delegates with null attributes, so both constructors inflate and wire the same layout.
        this(context, null);
    }

    /**
     * アクティビティ初期化で呼び出されます。<br>
     * 部品の初期化、リスナーの設定(このクラス自身)を行います。
     *
     * @param rootView このView
     */
    protected void onCreate(View rootView) {
        // Each lookup assumes the id exists in the tag_scoreboard layout; a missing id leaves the
        // field null and the listener setup below would then fail.
        mIbGameStart = findViewById(R.id.ImageButton_GameStart);
        mIbGameEnd = findViewById(R.id.ImageButton_GameEnd);
        mIbMark = findViewById(R.id.ImageButton_Mark);
        mIbUndo = findViewById(R.id.ImageButton_Undo);
        mTbTeam[0] = findViewById(R.id.TagTeamBoardView_TeamBoard00);
        mTbTeam[1] = findViewById(R.id.TagTeamBoardView_TeamBoard01);
        mTvTitle = findViewById(R.id.TextView_Title);
        mTvFreeText = findViewById(R.id.TextView_FreeText);
        ImageButton ibScoreSetting = findViewById(R.id.ImageButton_ScoreSetting);
        ImageButton ibBack = findViewById(R.id.ImageButton_Back);

        // This view is the single click listener for all buttons; onClick tells them apart by view
        // id.
        mIbGameStart.setOnClickListener(this);
        mIbGameEnd.setOnClickListener(this);
        mIbMark.setOnClickListener(this);
        mIbUndo.setOnClickListener(this);
        mTbTeam[0].setOnTeamBoardButtonsClickListener(this);
        mTbTeam[1].setOnTeamBoardButtonsClickListener(this);
        ibScoreSetting.setOnClickListener(this);
        ibBack.setOnClickListener(this);

        // 通常表示系の生成
        mEffector = new TagEffector(this);

        // Both controls may be absent from the layout, so setRecIcon checks rec_view for null
        // before use.
        rec_view = findViewById(R.id.TagRecControlView_Rec);
        pause_view = findViewById(R.id.TagRecPauseControlView_Pause);
        rootView.findViewById(R.id.ImageButton_Rec).setOnClickListener(this);
        rootView.findViewById(R.id.ImageButton_RecPause).setOnClickListener(this);
        mTvMediaRemaining = findViewById(R.id.TextView_MediaRemaining);
        mBiBatteryIcon = findViewById(R.id.BatteryIconView_StatusBattery);
        // The camera version is read once, when the view is created, from the connection's hello
        // info, which must already be present at that point.
        int camVers = CameraConnection.INSTANCE.getHelloInfo().getData().getCamVer();
        if ((camVers == getResources().getInteger(R.integer.camera_version_C6B))
            || (camVers == getResources().getInteger(R.integer.camera_version_C7B))) {
            // GC-C6BとGC-C7Bのときはメディア残量を非表示にする。
            mTvMediaRemaining.setVisibility(GONE);
        } else {
            mTvMediaRemaining.setVisibility(VISIBLE);
        }
    }

    /**
     * @brief 得点板の動作処理を生成し、読み込み間隔を設定します。
     */
    public void setHttpClientString() {
        // The host must call this before onResume, because onResume starts the connection only
        // when mTagAction is non-null.
        mTagAction = new TagAction(this, true);
        mTagAction.setLoadingInterval(
                getContext().getResources().getInteger(R.integer.tag_loading_interval));
    }

    /**
     * アクティビティの開始時に呼び出されます。
     */
    public void onResume() {
        // mIsActive gates the error dialogs in the callbacks, so no dialog is shown while the
        // screen is paused.
        mIsActive = true;

        // The current background is dropped before the stored wallpaper resource is applied.
        setBackgroundResource(0);
        setBackgroundResource(TagWallpaperPreference.getBackgroundResourceId(getContext()));

        // The rule and doubles flag must be loaded before the player loop, because the loop reads
        // both.
        mLocalRule = TagPreferenceManager.getRuleConfig(getContext());
        mLocalDoubles = TagPreferenceManager.getIsTennisDoubles(getContext());
        // Player names are kept only for tennis doubles; in every other case the four slots are
        // cleared to null, and onPause then saves those nulls back.
        for (int i = 0; i < mLocalTennisPlayers.length; i++) {
            if ((mLocalRule.boardType == TagTypes.BoardType.Tennis) && mLocalDoubles) {
                mLocalTennisPlayers[i] = TagPreferenceManager.getLocalTennisPlayer(getContext(), i);
            } else {
                mLocalTennisPlayers[i] = null;
            }
        }
        // If a stored name is null, setBoardLocal replaces it with the first unused entry from the
        // database list.
        mLocalTeamName0 = TagPreferenceManager.getLocalTeamName(getContext(), 0);
        mLocalTeamName1 = TagPreferenceManager.getLocalTeamName(getContext(), 1);

        // CAMSステータスを全くもらっていないとき用
        setBoardLocal();

        // Every control starts disabled; dispGameState re-enables controls from the first status
        // received.
        instantGrayout(GrayoutPattern.Init);

        // CAMSと接続
        if (mTagAction != null) {
            // The overwrite-marker preference is pushed into TagAction on every resume, so a
            // change made on the settings screens takes effect here.
            boolean overwrite = TagPreferenceManager.getIsOverwriteMark(getContext());
            mTagAction.setEnabledOverwriteMarker(overwrite);

            mTagAction.start();
        }

        // チームカラーの指定はレイアウト確定後に行う
        mTbTeam[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the colors are applied once
                // per resume, after the team boards have their size.
                mTbTeam[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setLocalTeamColor();
            }
        });
    }

    /**
     * アクティビティの中断時に呼び出されます。<br>
     * ローカルの設定を保存し、CAMSとの接続を止めます。
     */
    public void onPause() {
        // Clearing mIsActive first means any callback arriving after this point skips its error
        // dialog.
        mIsActive = false;
        // mLocalRule stays null if onPause runs before any onResume, so only the board type is
        // guarded.
        if (mLocalRule != null) {
            TagPreferenceManager.setBoardType(getContext(), mLocalRule.boardType);
        }
        TagPreferenceManager.setLocalTeamName(getContext(), 0, mLocalTeamName0);
        TagPreferenceManager.setLocalTeamName(getContext(), 1, mLocalTeamName1);
        TagPreferenceManager.setIsTennisDoubles(getContext(), mLocalDoubles);
        // All four slots are saved even when not playing doubles; in that case they hold null from
        // onResume.
        for (int i = 0; i < mLocalTennisPlayers.length; i++) {
            TagPreferenceManager.setLocalTennisPlayer(getContext(), i, mLocalTennisPlayers[i]);
        }

        // Running effects are stopped before the connection stops, so no animation is left running
        // while paused.
        mEffector.stopAnimationAll();

        // CAMSとの切断
        if (mTagAction != null) {
            mTagAction.stop();
        }
    }

    /**
     * アクティビティの破棄時に呼び出されます。
     */
    public void onDestroy() {
        // Only the references are dropped here; the connection itself is expected to have been
        // stopped in onPause.
        mTagAction = null;
        mEffector = null;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // No extra state is saved; the board is rebuilt from preferences and the next status in
        // onResume.
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * rec_view shows the recording state passed to setRecIcon; pause_view is clicked from code in
     * onDispTagging to pause recording at game end.
     */
    private TagRecControlView rec_view;
    private TagRecPauseControlView pause_view;

    /**
     * 部品がクリックされた時に呼び出されます。
     */
    @Override
    public void onClick(View v) {
        // The switch covers every button registered in onCreate; an id not listed falls through
        // and does nothing.
        switch (v.getId()) {
        case R.id.ImageButton_Rec:
            // Recording start and stop go straight to the camera connection and do not pass
            // through TagAction or gray out the board.
            CameraConnection.INSTANCE.recStart();
            break;
        case R.id.ImageButton_RecPause:
            CameraConnection.INSTANCE.recStop();
            break;
        case R.id.ImageButton_ScoreSetting: {
            // The settings screen is told whether a game is running; its result comes back to the
            // activity under REQCODE_SETTING.
            Intent intent = new Intent(getContext(), TagSettingTopActivity.class);
            intent.putExtra(getContext().getString(R.string.KEY_EX_TAG_ISGAMESTART), isGameStarted());
            ((Activity)getContext()).startActivityForResult(intent, REQCODE_SETTING);
            break;
        }
        case R.id.ImageButton_GameStart:
            // Without a TagAction, meaning setHttpClientString has not been called, a start tap is
            // ignored.
            if (mTagAction != null) {
                // GameStart()の引数をそろえる

                final TagTypes.RuleConfig rule = mTbTeam[0].getRuleConfig();

                // Names are read from the team boards, so the start uses whatever
                // setLocalTeamNames or the team dialogs last put there.
                final String teamName0 = mTbTeam[0].getTeamName();
                final String teamName1 = mTbTeam[1].getTeamName();
                final String teamColor0 = getTeamColorFromDb(teamName0);
                final String teamColor1 = getTeamColorFromDb(teamName1);
                final String[] teamMember0 = mTbTeam[0].getPlayers();
                final String[] teamMember1 = mTbTeam[1].getPlayers();
                // The typed title is used only while mLocalGameTitle holds text; otherwise the
                // title is rebuilt from the two current team names and the current date.
                String gameTitle = mTvTitle.getText().toString();
                if (mLocalGameTitle == null || mLocalGameTitle.equals("")) {
                    // ローカルのタイトルが未設定ならデフォルトのタイトルを使う
                    gameTitle = mLocalDefaultGameTitle;
                }
                // タイトルが空白の場合は選択チームに応じたデフォルトのタイトルを設定します。
                if ((mLocalGameTitle == null) || mLocalGameTitle.equals("")) {
                    gameTitle = generateDefaultGameTitle(teamName0, teamName1);
                }

                // チーム名が両方設定されていて、かつ異なる場合のみ開始する
                if ((teamName0 != null)
                        && (teamName1 != null)
                        && !teamName0.equals(teamName1)
                        && mTagAction.gameStart(
                                rule,
                                gameTitle,
                                teamName0, teamColor0, teamMember0,
                                teamName1, teamColor1, teamMember1)) {
                    // Controls are grayed and the effect queued only after gameStart accepts the
                    // request; a refused start leaves the board as it was.
                    instantGrayout(GrayoutPattern.Else);
                    mEffector.registAnimation(TagEffector.EffectType.GameStart);
                }
            }
            break;
        case R.id.ImageButton_GameEnd:
            // Game end only opens a confirmation dialog here; the request itself is sent from that
            // dialog.
            showDialog(DialogId.GAME_END);
            break;

        case R.id.ImageButton_Mark:
            // When the camera version equals the camera_version_C3Z resource, the user chooses the
            // mark type in a dialog; other cameras get a Check2 mark at once.
            if(CameraConnection.INSTANCE.getHelloInfo().getData().getCamVer()
                    == getResources().getInteger(R.integer.camera_version_C3Z)){
                showDialog(DialogId.MARK_SELECT);
            } else if (mTagAction != null) {
                mTagAction.mark(TagTypes.MarkType.Check2);
                instantGrayout(GrayoutPattern.Mark);
                mEffector.registAnimation(TagEffector.EffectType.MarkFree);
            }
            break;

        case R.id.ImageButton_Undo:
            // Undo also asks for confirmation first, through the UNDO_CHECK dialog.
            showDialog(DialogId.UNDO_CHECK);
            break;

        case R.id.ImageButton_Back:
            // 戻るボタン押下時はBackKeyが押された挙動と同じにする
            ((Activity)getContext()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            break;
        }
    }

    /**
     * 部品(得点操作ボタン)がクリックされた時に呼び出されます。
     */
    @Override
    public void onClickAddScoreButtons(View v, int rule, int value) {
        // 得点ボタンから状態を更新
        if ((mState == null) || (mTagAction == null)) {
            return;
        }
        // The team is found by comparing the sender's id with the first board's id; any other view
        // counts as team 1.
        final int teamIndex = (v.getId() == mTbTeam[0].getId()) ? 0 : 1;
        // The team id sent to TagAction comes from the last camera status, not from the local
        // names, which is why mState must be non-null.
        final int teamId = (teamIndex == 0) ? mState.teamId0 : mState.teamId1;
        TagEffector.EffectType type = null;
        // Both plain rules send a single value; only the slot it goes in differs, with the point
        // rule using the first slot and the set rule using the second.
        if (rule == TagTeamBoardView.RULE_POINT) {
            // 普通の得点加点
            if (mTagAction.scoreAdd(teamId, value, false)) {
                instantGrayout(GrayoutPattern.Else);
                type = TagEffector.EffectType.PointAdd;
                mEffector.registAnimation(type, value);
            }
        } else if (rule == TagTeamBoardView.RULE_SET) {
            // セットの加点はgame部分に代入する
            if (mTagAction.scoreAdd(teamId, 0, value, false)) {
                instantGrayout(GrayoutPattern.Else);
                type = TagEffector.EffectType.SetAdd;
                mEffector.registAnimation(type, value);
            }
        } else if (rule == TagTeamBoardView.RULE_TENNIS) {
            // テニス
            boolean result = false;
            // The tennis rule is evaluated locally. rulrBfr is built from the current status, and
            // rulrAft is a copy with the point applied, so comparing the two shows which level
            // changed.
            TagRuler rulrBfr = new TagRuler(mState.rule,
                    mState.teamScore0, mState.teamScore0_L2, mState.teamScore0_L3,
                    mState.teamScore1, mState.teamScore1_L2, mState.teamScore1_L3);

            TagRuler rulrAft = new TagRuler(rulrBfr);
            rulrAft.addPoint(teamIndex, value);

            // Only the highest level that changed is sent. For example, if a point closes a game,
            // the set difference is 0 and the game difference is 1, so scoreAdd gets 1 in the game
            // slot; if nothing changed, nothing is sent and result stays false.
            int diffSet = rulrAft.getSet(teamIndex) - rulrBfr.getSet(teamIndex);
            int diffGame = rulrAft.getGame(teamIndex) - rulrBfr.getGame(teamIndex);
            int diffPoint = rulrAft.getPoint(teamIndex) - rulrBfr.getPoint(teamIndex);

            if (diffSet != 0) {
                // The tiebreak flag passed along is the state before the point, not after it.
                result = mTagAction.scoreAdd(teamId, 0, 0, diffSet, rulrBfr.isTiebreak());
            } else if (diffGame != 0) {
                result = mTagAction.scoreAdd(teamId, 0, diffGame, rulrBfr.isTiebreak());
            } else if (diffPoint != 0) {
                result = mTagAction.scoreAdd(teamId, diffPoint, rulrBfr.isTiebreak());
            }

            if (result) {
                // エフェクト
                instantGrayout(GrayoutPattern.Else);
                // The effect is chosen by priority: play end, match tiebreak, set won, tiebreak
                // start, game won, deuce, advantage (the display value turning negative), then a
                // plain point. Only the first match is shown.
                if (rulrAft.isPlayEnd() && !rulrBfr.isPlayEnd()) {
                    type = TagEffector.EffectType.TennisPlayEnd;
                }else if(rulrAft.isMatchTiebreak() && !rulrBfr.isMatchTiebreak()){
                    type = TagEffector.EffectType.TennisMatchTiebreak;
                } else if (rulrBfr.getSet(teamIndex) < rulrAft.getSet(teamIndex)) {
                    type = TagEffector.EffectType.TennisSet;
                } else if(rulrAft.isOrdinaryTiebreak() && !rulrBfr.isOrdinaryTiebreak()){
                    type = TagEffector.EffectType.TennisTiebreak;
                }else if (rulrBfr.getGame(teamIndex) < rulrAft.getGame(teamIndex)) {
                    type = TagEffector.EffectType.TennisGame;
                } else if (rulrAft.isDeuce() && !rulrBfr.isDeuce()) {
                    type = TagEffector.EffectType.TennisDeuce;
                } else if (rulrAft.getPointTennisExp(teamIndex) < 0 && rulrBfr.getPointTennisExp(teamIndex) >= 0) {
                    type = TagEffector.EffectType.TennisAdvantage;
                } else if (rulrBfr.getPoint(teamIndex) < rulrAft.getPoint(teamIndex)) {
                    type = TagEffector.EffectType.TennisPoint;
                }
                // type stays null when no condition matched, and in that case no animation is
                // queued.
                if (type != null) {
                    mEffector.registAnimation(type, value);
                }
            }
        }
    }

    /**
     * 部品(得点板の中央部)がクリックされた時に呼び出されます。
     */
    @Override
    public void onClickScoreTable(View v) {
        // During a game the options dialog opens only for boards other than tennis, and only while
        // the status allows score or caption changes.
        if (isGameStarted()) {
            if ((mState != null)
                    && (mState.isEnabledScoreButton || mState.isEnabledCaptionButton)
                    && ((mState.rule == null) || (mState.rule.boardType != TagTypes.BoardType.Tennis))) {
                showDialog(DialogId.GAME_OPTION);
            }
        } else {
            // Before a game, the board is rebuilt from local settings so the dialog sees current
            // lists, and the rule picks the tennis or the team variant.
            setBoardLocal(); // CAMSステータスを全くもらっていないとき用
            if (mLocalRule.boardType == TagTypes.BoardType.Tennis) {
                showDialog(DialogId.TEAM_OPTION_TENNIS);
            } else {
                showDialog(DialogId.TEAM_OPTION);
            }
        }
    }

    /**
     * @brief 指定したIDのダイアログを表示します。
     */
    private void showDialog(int id) {
        // Every dialog uses the same fragment tag, and the host must be an AppCompatActivity for
        // this cast to succeed.
        TagScoreBoardDialogFragment alertFragment = TagScoreBoardDialogFragment
                .newInstance(id);
        alertFragment.show(
                ((AppCompatActivity) getContext()).getSupportFragmentManager(),
                "AlertDialogFragment_SHOW");

    }

    /**
     * @brief ゲーム終了ダイアログの準備をします。
     */
    private void prepareDialogGameEnd() {
        // The checkbox starts from the saved rec-pause preference. mCbGameEndCheck must be
        // assigned before this runs, because nothing in this view sets it.
        final boolean doPause = TagPreferenceManager.getIsRecPauseWhenGameEnd(getContext());
        // The box can only be changed while a status exists and reports that video is recording.
        mCbGameEndCheck.setChecked(doPause);

        // 現在非rec状態の場合にcheckboxを無効にする
        mCbGameEndCheck.setEnabled((mState != null) && mState.videoRec);
    }

    /**
     * @brief ゲームタイトルダイアログの準備をします。
     */
    private void prepareDialogGameTitle(Dialog dialog) {
        // The dialog receives both the current title and the generated default, so it can show the
        // default when the current title is empty.
        TagTextInputDialog alert = (TagTextInputDialog) dialog;
        alert.onPrepare(mLocalGameTitle, mLocalDefaultGameTitle);
    }

    /**
     * @brief ルール情報ダイアログの準備をします。<br>
     * 現在のボードタイプを選択状態にします。
     */
    private void prepareDialogBoardType(Dialog dialog) {
        // The board type is mapped to its row in the dialog list: NoSet is row 1, Tennis is row 2,
        // and every other type is row 0. The mapping must follow the order of the dialog's items.
        int sel;
        switch (mLocalRule.boardType) {
        case NoSet:
            sel = 1;
            break;
        case Tennis:
            sel = 2;
            break;
        default:
            sel = 0;
            break;
        }

        AlertDialog alert = (AlertDialog) dialog;
        ListView lView = alert.getListView();
        lView.setItemChecked(sel, true);
    }

    /**
     * 得点板の情報をローカル設定から設定します。
     */
    private void setBoardLocal() {
        // The rule is applied first, because the team list, the names and the players below all
        // depend on whether the board is tennis.
        setRuleConfig(mLocalRule);

        setTeamListAdapter();

        // 上記の順番を変えないこと => ローカルのチーム名から参照するのでリストが先
        setLocalTeamNames();

        // 上記の順番を変えないこと => setLocalTeamColorはsetLocalTeamNamesなどの後に
        setLocalTeamColor();

        setLocalGameTitle();
        setLocalDefaultGameTitle();

        // 上記の順番を変えないこと => スコア表は一番後
        mTbTeam[0].setScore(0, 0, 0);
        mTbTeam[1].setScore(0, 0, 0);
    }

    /**
     * Both boards always get the same rule object.
     */
    private void setRuleConfig(TagTypes.RuleConfig rule) {
        mTbTeam[0].setRuleConfig(rule);
        mTbTeam[1].setRuleConfig(rule);
    }

    /**
     * @brief チームピッカー用のリストをデータベースから準備します。
     */
    private void setTeamListAdapter() {
        // The database is opened lazily and shared with the color and member lookups. If it fails
        // to open or read, the error is only printed and mLocalTeamList keeps its previous value.
        try {
            if (mDb == null) {
                mDb = new TagDatabase(getContext());
            }
            // For tennis the picker lists players rather than teams, so a tennis "team name" is a
            // player name.
            if (mLocalRule.boardType == TagTypes.BoardType.Tennis) {
                mLocalTeamList = mDb.getPlayerNames();
            } else {
                mLocalTeamList = mDb.getTeamNames();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @brief ローカルの設定されているチーム名を得点板に設定します。
     */
    private void setLocalTeamNames() {
        // In doubles, a team name is built from two players: slots 0 and 2 form team 0, and slots
        // 1 and 3 form team 1.
        if ((mLocalRule.boardType == TagTypes.BoardType.Tennis) && mLocalDoubles) {
            // テニスダブルスの場合 => 設定を結合

            for (int i = 0; i < mLocalTennisPlayers.length; i++) {
                // Empty slots are filled one by one from unused names, and each filled slot is
                // then excluded by getUnusedTeamName, so the four picks differ while the list has
                // enough entries.
                if (mLocalTennisPlayers[i] == null) {
                    // 未設定なら未使用の選手を代入
                    mLocalTennisPlayers[i] = getUnusedTeamName();
                }
            }

            // Each player is cut to the doubles limit before joining. For example, with a limit of
            // 5, "Alexander" and "Bo" become "Alexa&Bo".
            int maxLength =
                getContext().getResources().getInteger(R.integer.tag_max_length_doubles_playername);
            mLocalTeamName0 = trimString(mLocalTennisPlayers[0], maxLength)
                    + "&"
                    + trimString(mLocalTennisPlayers[2], maxLength);
            mLocalTeamName1 = trimString(mLocalTennisPlayers[1], maxLength)
                    + "&"
                    + trimString(mLocalTennisPlayers[3], maxLength);
        } else {
            // Outside doubles, a stored name is kept and only a null one is replaced; a null
            // return from getUnusedTeamName leaves the team unnamed.
            if (mLocalTeamName0 == null) {
                mLocalTeamName0 = getUnusedTeamName();
            }

            if (mLocalTeamName1 == null) {
                mLocalTeamName1 = getUnusedTeamName();
            }
        }
        mTbTeam[0].setTeamName(mLocalTeamName0);
        mTbTeam[1].setTeamName(mLocalTeamName1);

        // テニス選手一人の時を特別扱い
        String[] teamMember0;
        String[] teamMember1;
        // In singles tennis the only member is the name itself; for team boards the members come
        // from the database and may be null if the team is not found.
        if (mLocalRule.boardType == TagTypes.BoardType.Tennis) {
            if (!mLocalDoubles) {
                teamMember0 = new String[] { mLocalTeamName0 };
                teamMember1 = new String[] { mLocalTeamName1 };
            } else {
                teamMember0 = new String[] { mLocalTennisPlayers[0], mLocalTennisPlayers[2]};
                teamMember1 = new String[] { mLocalTennisPlayers[1], mLocalTennisPlayers[3]};
            }
        } else {
            teamMember0 = getTeamMembersFromDb(mLocalTeamName0);
            teamMember1 = getTeamMembersFromDb(mLocalTeamName1);
        }
        mTbTeam[0].setPlayers(teamMember0);
        mTbTeam[1].setPlayers(teamMember1);
    }

    /**
     * @brief まだ自チーム相手チームに設定していないチームを取得し返します。
     */
    private String getUnusedTeamName() {
        // The first list entry is returned that is neither team name nor any of the four tennis
        // players; the result is null when the list is null or every entry is taken.
        if (mLocalTeamList != null) {
            for (String teamName : mLocalTeamList) {
                if ((teamName != null) && !teamName.equals(mLocalTeamName0)
                        && !teamName.equals(mLocalTeamName1)
                        && !Arrays.asList(mLocalTennisPlayers).contains(teamName)) {
                    return teamName;
                }
            }
        }
        return null;
    }

    /**
     * @brief ローカルの設定のチームカラーを設定します。
     */
    private void setLocalTeamColor() {
        // The raw color strings are kept on the boards, while the parsed values below drive the
        // background colors.
        String color0 = getTeamColorFromDb(mLocalTeamName0);
        String color1 = getTeamColorFromDb(mLocalTeamName1);
        mTbTeam[0].setTeamColor(color0);
        mTbTeam[1].setTeamColor(color1);

        // A missing or unparsable color becomes 0, so any string that parses to 0 is also treated
        // as missing.
        int c0 = parseColor(color0);
        int c1 = parseColor(color1);

        // For example, if team 1 has a warm color and team 0 has none, team 0 gets the blue
        // default so the two boards stay easy to tell apart.
        if (c0 == 0 && c1 == 0) {
            // 両方が取得できないときは赤青にする
            c0 = TEAMCOLOR_DEF1;
            c1 = TEAMCOLOR_DEF2;
        } else {
            // 片方のみ取得できた場合は、もう片方を差別化できる色にする
            if (c0 == 0) {
                // 暖色系なら青、寒色系なら赤
                c0 = CssColor.isWarm(c1) ? TEAMCOLOR_DEF2 : TEAMCOLOR_DEF1;
            } else if (c1 == 0) {
                // 暖色系なら青、寒色系なら赤
                c1 = CssColor.isWarm(c0) ? TEAMCOLOR_DEF2 : TEAMCOLOR_DEF1;
            }
        }
        mTbTeam[0].setBackgroundColor(c0);
        mTbTeam[1].setBackgroundColor(c1);
    }

    /**
     * Parse errors are turned into 0, the value the color fallbacks treat as "no color".
     */
    private int parseColor(String colorStr) {
        try {
            return CssColor.parseColor(colorStr);
        } catch (IllegalArgumentException e) {
            // 解析できない場合は0を返す
            return 0;
        }
    }

    /**
     * The string is cut to at most length characters; null, and anything already short enough, is
     * returned unchanged.
     */
    private String trimString(String src, int length) {
        if ((src != null) && (src.length() > length)) {
            return src.substring(0, length);
        } else {
            return src;
        }
    }

    /**
     * @brief キャプション情報をローカルに設定します。
     */
    private void setLocalGameTitle() {
        mTvTitle.setText(mLocalGameTitle);
    }

    /**
     * @brief “日付＋チーム名A＋−＋チーム名B”のタイトルを用意します。
     */
    private void setLocalDefaultGameTitle() {
        // The default title is stored for the title dialog and game start, and is shown as a hint,
        // so the title field itself can stay empty.
        String title = generateDefaultGameTitle(mLocalTeamName0, mLocalTeamName1);
        mLocalDefaultGameTitle = title;
        mTvTitle.setHint(title);
    }

    /**
     * @brief “日付＋チーム名A＋−＋チーム名B”のタイトルを作って返します。
     */
    private String generateDefaultGameTitle(String name0, String name1) {
        // The date uses the US locale so its digits and separators do not change with the device
        // language.
        String dateStr = (new SimpleDateFormat("yyyy.MM.dd", Locale.US)).format(new Date());
        final String format = "%s %s - %s";
        int maxLength = getResources().getInteger(R.integer.tag_max_length_gametitle);
        // The result is the date, a space, then "name0 - name1", cut to the title limit; a null
        // name is formatted as the text "null".
        return trimString(String.format(format, dateStr, name0, name1), maxLength);
    }


    /**
     * This text view shows the caption from the camera status during a game and is cleared at game
     * end.
     */
    private TextView mTvFreeText;

    /**
     * @brief フリーテキスト情報をローカルに設定します。
     */
    private void setFreeText(String freetext) {
        mTvFreeText.setText(freetext);
    }

    /**
     * @brief チーム情報のチームカラーをデータベースから取得します。
     *
     * 取得できなければNULLです。
     */
    private String getTeamColorFromDb(String teamName) {
        // A failed database open or read is swallowed, and the result is then null, the same as
        // for an unknown team.
        TagDatabase.Team team = null;
        try {
            if (mDb == null) {
                mDb = new TagDatabase(getContext());
            }
            team = mDb.getTeam(teamName);
        } catch (IOException e) {
        }
        return team == null ? null : team.color;

    }

    /**
     * @brief チームの選手名をデータベースから配列で取得します。
     *
     * 取得できなければNULLです。
     */
    private String[] getTeamMembersFromDb(String teamName) {
        // This uses the same lookup as getTeamColorFromDb but returns the team's players as an
        // array; it is null when the team is not found.
        TagDatabase.Team team = null;
        try {
            if (mDb == null) {
                mDb = new TagDatabase(getContext());
            }
            team = mDb.getTeam(teamName);
        } catch (IOException e) {
        }
        return team == null ? null : team.getPlayersArray();

    }

    /**
     * @brief ボタンを即時に無効化します。
     *
     * (CAMSと通信しない即時の処理)
     */
    private void instantGrayout(GrayoutPattern pattern) {
        // Every pattern disables the same controls, including both score tables; only
        // dispGameState enables them again, once the next status arrives.
        switch (pattern) {
        case Init:
        case Undo:
        case Mark:
        case Else:
            mIbUndo.setEnabled(false);
            mIbGameStart.setEnabled(false);
            mIbGameEnd.setEnabled(false);
            mIbMark.setEnabled(false);
            mTbTeam[0].setAddScoreButtonsEnabled(false);
            mTbTeam[1].setAddScoreButtonsEnabled(false);
            mTbTeam[0].setScoreTableEnabled(false);
            mTbTeam[1].setScoreTableEnabled(false);
            break;
        }
    }

    //////////////////////////////////////////////////////////////
    // 色

    /**
     * @brief CAMSの状態からチームカラーを設定します。
     */
    private void setCamsTeamColor() {
        // Color comes from the camera status first, then from the database by team name, then from
        // the red and blue defaults.
        mTbTeam[0].setTeamColor(mState.teamColor0);
        mTbTeam[1].setTeamColor(mState.teamColor1);
        int col0 = parseColor(mState.teamColor0);
        int col1 = parseColor(mState.teamColor1);
        // The database is consulted only for a side the status left without a usable color.
        if (col0 == 0) {
            col0 = parseColor(getTeamColorFromDb(mState.teamName0));
        }
        if (col1 == 0) {
            col1 = parseColor(getTeamColorFromDb(mState.teamName1));
        }
        if (col0 == 0 && col1 == 0) {
            // 両方取得できないとき(CAMSにもDBにもない)は赤青にする
            col0 = TEAMCOLOR_DEF1;
            col1 = TEAMCOLOR_DEF2;
        } else if (col0 == 0) {
            // 暖色系なら青、寒色系なら赤
            col0 = CssColor.isWarm(col1) ? TEAMCOLOR_DEF2 : TEAMCOLOR_DEF1;
        } else if (col1 == 0) {
            // 暖色系なら青、寒色系なら赤
            col1 = CssColor.isWarm(col0) ? TEAMCOLOR_DEF2 : TEAMCOLOR_DEF1;
        }
        mTbTeam[0].setBackgroundColor(col0);
        mTbTeam[1].setBackgroundColor(col1);
    }

    /**
     * @brief 得点板にゲームが開始されているかを返します。
     */
    private boolean isGameStarted() {
        // The game counts as started only when a status exists and it says so; before the first
        // status, the answer is always false.
        if (mState == null || mState.isGameStarted == false) {
            return false;
        }
        return true;
    }

    //////////////////////////////////////////////////////////////
    // CAMSと通信後に得点板に反映
    // UIThread

    /**
     * @brief 得点板の情報をCAMSステータスを参照して反映します。
     */
    private void dispGameState() {
        // Effects are stopped only when neither delay flag is set, so the blinking during a
        // delayed request keeps running until the request completes.
        int[][] teamScore = null;
        boolean playEnd = false;
        // 状態がないときなにもしない
        if (mState == null) {
            return;
        }
        if (!mState.isDelaying && !mState.isMarksDelaying) {
            // 遅延中でなければエフェクトを止める
            mEffector.stopAnimationAll();
        }
        // Names, colors, players and scores are copied from the status only during a game; before
        // that, the board keeps its local values.
        if (mState.isGameStarted) {
            if (mState.rule != null) {
                setRuleConfig(mState.rule);
            }
            setFreeText(mState.caption);

            mTbTeam[0].setTeamName(mState.teamName0);
            mTbTeam[1].setTeamName(mState.teamName1);

            // チームカラー
            setCamsTeamColor();

            // チーム
            mTbTeam[0].setPlayers(mState.teamMember0);
            mTbTeam[1].setPlayers(mState.teamMember1);

            // Each row holds the team's three raw score levels in status order; the status fields
            // feed the rows unchanged unless the board is tennis.
            teamScore = new int[][] {
                    { mState.teamScore0, mState.teamScore0_L2, mState.teamScore0_L3 },
                    { mState.teamScore1, mState.teamScore1_L2, mState.teamScore1_L3 }};

            // For tennis the raw counts are run through TagRuler, and the board shows the tennis
            // point value, games and sets instead of the raw numbers.
            if ((mState.rule != null)
                    && (mState.rule.boardType != null)
                    && (mState.rule.boardType == TagTypes.BoardType.Tennis)) {
                TagRuler tr = new TagRuler(mState.rule,
                        teamScore[0][0],teamScore[0][1],teamScore[0][2],
                        teamScore[1][0],teamScore[1][1],teamScore[1][2]);

                teamScore[0][0] = tr.getPointTennisExp(0);
                teamScore[0][1] = tr.getGame(0);
                teamScore[0][2] = tr.getSet(0);
                teamScore[1][0] = tr.getPointTennisExp(1);
                teamScore[1][1] = tr.getGame(1);
                teamScore[1][2] = tr.getSet(1);
                // playEnd stays false for boards other than tennis.
                playEnd = tr.isPlayEnd();
            }
            // スコア
            mTbTeam[0].setScore(teamScore[0][0], teamScore[0][1], teamScore[0][2]);
            mTbTeam[1].setScore(teamScore[1][0], teamScore[1][1], teamScore[1][2]);

        }

        // 映像
        setRecIcon(mState.videoRec);


        // ボタンの有効/無効
        mIbGameStart.setEnabled(mState.isEnabledGameStartButton);
        // Buttons first follow the status flags; the checks below then override them in a fixed
        // order, so later rules win.
        mIbGameEnd.setEnabled(mState.isEnabledGameEndButton);
        mIbMark.setEnabled(mState.isEnabledMarkButton);
        mIbUndo.setEnabled(mState.isEnabledUndoButton);
        mTbTeam[0].setAddScoreButtonsEnabled(mState.isEnabledScoreButton);
        mTbTeam[1].setAddScoreButtonsEnabled(mState.isEnabledScoreButton);
        // While a mark is still delaying during recording, score buttons the status disabled are
        // turned back on, but only if marks may be overwritten.
        if (mState.isGameStarted
                && mState.videoRec
                && mState.isMarksDelaying
                && !mState.isEnabledScoreButton
                && TagPreferenceManager.getIsOverwriteMark(getContext())) {
            // マーク上書き可能なら得点ボタンを有効にする
            mTbTeam[0].setAddScoreButtonsEnabled(true);
            mTbTeam[1].setAddScoreButtonsEnabled(true);
        }

        // After the tennis play ends, score buttons are off even if the override above turned them
        // on.
        if (playEnd) {
            mTbTeam[0].setAddScoreButtonsEnabled(false);
            mTbTeam[1].setAddScoreButtonsEnabled(false);
        }

        // 得点表
        if ((!mState.isGameStarted)
            || ((mState.isEnabledScoreButton || mState.isEnabledCaptionButton) && mState.videoRec)) {
            // Before a game the tables stay tappable so the team dialogs can open; during a game
            // they need recording plus score or caption permission.
            mTbTeam[0].setScoreTableEnabled(true);
            mTbTeam[1].setScoreTableEnabled(true);

        } else {
            mTbTeam[0].setScoreTableEnabled(false);
            mTbTeam[1].setScoreTableEnabled(false);
        }

        // These last three checks win over the status flags: start is off during a game, mark is
        // off outside a game, and undo is off while not recording.
        if (mState.isGameStarted) {
            mIbGameStart.setEnabled(false);
        }
        if (!mState.isGameStarted) {
            mIbMark.setEnabled(false);
        }
        if (!mState.videoRec) {
            mIbUndo.setEnabled(false);
        }
    }

    /** activityが見えているかの状態 */
    private boolean mIsActive = false;

    //////////////////////////////////////////////////////////////
    // CAMSと通信

    /**
     * エラー発生。CAMSと通信しエラーが発生したことを呼び出し元に教えます。
     *
     * UIThreadではない
     */
    @Override
    public void onError(int code, int detail) {
        // 画面が見えていないときはなにもしない
        if (!mIsActive) {
            return;
        }
        // The error dialog is shown only while the screen is active; errors that arrive while
        // paused are dropped.
        showDialog(DialogId.ERROR_COMM);
    }

    /**
     * CAMSへの要求を受領。CAMSステータス変更を呼び出し元に教えます。
     *
     * UIThreadではない
     */
    @Override
    public void onStatusModified(boolean result, TagTypes.TagStatus state) {
        // A failed request shows the error dialog when the screen is active and never touches the
        // board.
        if (!result) {
            // 画面が見えていないときはなにもしない
            if (!mIsActive) {
                return;
            }
            showDialog(DialogId.ERROR_COMM);
            return;
        }
        // A null state on success is ignored, so mState keeps the last good status.
        if (state != null) {
            // UIスレッドに通知
            mHandler.obtainMessage(TagActionHandler.STATE, state).sendToTarget();
        }
    }

    /**
     * CAMSステート反映
     * UIを設定します。
     */
    public void onDispStatusModified(TagTypes.TagStatus state) {
        // Every accepted status replaces mState in full, and the whole board is redrawn from it.
        mState = state;
        dispGameState();
    }

    /**
     * CAMSへのタギングを受領。CAMS要求への実際の反映を呼び出し元に教えます。
     *
     * UIThreadではない
     */
    @Override
    public void onTagging(boolean result, TagAction.ActionType action) {
        // This follows the same error rule as onStatusModified; a null action on success is
        // ignored.
        if (!result) {
            // 画面が見えていないときはなにもしない
            if (!mIsActive) {
                return;
            }
            showDialog(DialogId.ERROR_COMM);
            return;
        }
        if (action != null) {
            // UIスレッドに通知
            mHandler.obtainMessage(TagActionHandler.TAG, action).sendToTarget();
        }
    }

    /**
     * タギング結果の反映
     * UIを設定します。
     */
    public void onDispTagging(TagAction.ActionType detail) {
        // A game end pauses recording by clicking the pause control, but only when the rec-pause
        // preference is set.
        if (detail == TagAction.ActionType.GameEnd
            && TagPreferenceManager.getIsRecPauseWhenGameEnd(getContext())) {
            pause_view.performClick();
        }

        //ゲーム中のフリーテキストをクリア
        if(detail == TagAction.ActionType.GameEnd){
            // The caption is cleared locally at once; the next status can set it again.
            setFreeText(null);
        }

        // ローカルのエフェクトをすべて止める(処理遅延時の点滅も含む)
        mEffector.stopAnimationAll();

        // Effects are restarted only for actions that change the board or the caption; undo and
        // any other action leave them stopped.
        switch (detail) {
        case GameStart:
        case GameEnd:
        case Mark:
        case ScoreAdd:
        case ScoreEdit:
        case Caption: //カムテキに変更があったときも点滅をはじめる
            mEffector.startAnimation();
            break;
        default:
            // UNDO時などはエフェクトを始めない
        }
    }

    /**
     * 映像アイコンの変更
     *
     * UIThread
     */
    public void setRecIcon(boolean isRec) {
        // rec_view may be null, in which case the call does nothing.
        if (rec_view != null) {
            rec_view.setRec(isRec);
        }
    }

    /**
     * バッテリー状態の変更
     *
     *
     * UIThread
     */
    public void setBatteryLevel(boolean isExtpwr, int bars) {
        // External power always shows the AC icon, whatever the bar count.
        if (isExtpwr) {
            mBiBatteryIcon.setIndex(BatteryIconView.AC);
        } else {
            mBiBatteryIcon.setIndex(bars);
        }
    }

    /**
     * メディア残量を表示
     * @param slices 表示する残量
     */
    public void setMediaRemaining(String slices) {
        // The text is wrapped in square brackets as given, so "12" is shown as "[12]".
        mTvMediaRemaining.setText("[" + slices + "]");
    }

    /**
     * @brief CAMS状態反映UI更新用ハンドラ
     *
     * handlerはUIThreadで走るため。<br>
     * Viewは弱参照で保持します。
     */
    private static class TagActionHandler extends Handler {
        // スレッドで割り当てるメッセージ
        public static final int STATE = 0;
        /**
         * These values select which display method runs and how msg.obj is cast: STATE carries a
         * TagStatus and TAG carries an ActionType.
         */
        public static final int TAG = 1;

        /**
         * The handler outlives the view in the message queue, so it keeps only a weak reference to
         * avoid holding the view.
         */
        private WeakReference<TagScoreBoardView> mRef;

        /**
         * The handler is created while the view is built, so it binds to that thread's Looper,
         * which is the UI thread for views created from layouts.
         */
        TagActionHandler(TagScoreBoardView view) {
            mRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if ((msg != null)) {
                switch (msg.what) {
                case STATE:
                    // Each message is dispatched straight to the view's display method on the
                    // handler's thread.
                    mRef.get().onDispStatusModified((TagTypes.TagStatus) msg.obj);
                    break;
                case TAG:
                    mRef.get().onDispTagging((TagAction.ActionType) msg.obj);
                    break;
                }
            }
        }
    }

    /**
     * This is called by the host activity; it has an empty body, so returning from a settings
     * screen changes nothing here, and onResume reloads the settings instead.
     */
    public void onActivityResult(final int requestCode, final int resultCode) {}
}
