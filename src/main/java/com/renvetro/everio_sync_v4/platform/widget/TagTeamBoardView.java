/*
 * Shows one team's side of a scoreboard: its name, its players, a three-row score table and the
 * scoring buttons. Taps become listener callbacks that carry a rule code and a value. The
 * constructor inflates the layout, sends taps to this view, then applies a default rule and a
 * 0-0-0 score. setRuleConfig decides which buttons and rows show and what the buttons are worth.
 * onClick and onPointButtonClick use the same stored rule to pick RULE_TENNIS, RULE_POINT or
 * RULE_SET. The view keeps no score itself; callers push totals back through setScore.
 */
package com.renvetro.everio_sync_v4.platform.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvetro.everio_sync_v4.R;
import com.renvetro.everio_sync_v4.platform.data.CssColor;
import com.renvetro.everio_sync_v4.platform.data.TagTypes;
import com.renvetro.everio_sync_v4.platform.preference.TagPreferenceManager;

/**
 * @brief 得点板のチーム毎のチームボードです。
 *
 * チーム名、選手、得点表(L1:得点/ポイント、L2:セット/ゲーム、L3:セット)と得点ボタンを持ちます。
 */
public class TagTeamBoardView extends LinearLayout implements View.OnClickListener, TagPointButtonsView.OnPointButtonClickListener {
    /**
     * デバッグフラグです。
     */
    private static final boolean D = false;

    /**
     * デバッグ時のTAG文字列です。
     */
    private static final String TAG = "EVERIO TagTeamBoard";

    /**
     * 得点ボタンのルール(普通の得点加点)です。
     */
    public static final int RULE_POINT = 0;
    /**
     * 得点ボタンのルール(セットの加点)です。
     */
    public static final int RULE_SET = 1;
    /**
     * 得点ボタンのルール(テニス)です。
     */
    public static final int RULE_TENNIS = 2;

    /**
     * テニスのアドバンテージを示す得点です。(TagRuler.getPointTennisExp)
     */
    private static final int POINT_ADVANTAGE = -1;

    /**
     * チームボードのボタンがクリックされた時のリスナーです。
     */
    public interface OnTeamBoardButtonsClickListener {
        /**
         * 得点ボタンがクリックされた時に呼び出されます。
         *
         * @param v このチームボード
         * @param rule {@link #RULE_POINT}, {@link #RULE_SET}, {@link #RULE_TENNIS}
         * @param value 加点
         */
        void onClickAddScoreButtons(View v, int rule, int value);

        /**
         * 得点表がクリックされた時に呼び出されます。
         *
         * @param v このチームボード
         */
        void onClickScoreTable(View v);
    }

    /** チーム名です。 */
    private TextView mTvTeamName;
    /** 選手名です。 */
    private TextView mTvPlayers;
    /** 得点表です。 */
    private View mLlScoreTable;
    /** 得点表の各段(L1, L2, L3)です。 */
    private TextView[] mTvScore = new TextView[3];
    /** 得点ボタンです。 */
    private TagPointButtonsView mPvPoints;
    /** セット加点ボタンです。 */
    private TagPointButton mPbSetAdd;

    /**
     * Receives button and score-table taps; while it is null, onClick and onPointButtonClick drop
     * every tap.
     */
    private OnTeamBoardButtonsClickListener mListener;

    /**
     * The current board rule; setRuleConfig replaces it, and setScore and onPointButtonClick
     * branch on its boardType.
     */
    private TagTypes.RuleConfig mRule = new TagTypes.RuleConfig();
    private String mTeamName;
    private String[] mPlayers;
    private String mTeamColor;

    /**
     * コンストラクタです。
     */
    public TagTeamBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        View.inflate(context, R.layout.tag_teamboard, this);

        mTvTeamName = findViewById(R.id.TextView_TeamBoardName);
        mTvPlayers = findViewById(R.id.TextView_TeamBoardPlayers);
        mLlScoreTable = findViewById(R.id.LinearLayout_TeamBoardScoreTable);
        mTvScore[0] = findViewById(R.id.TextView_TeamBoardScoreL1);
        mTvScore[1] = findViewById(R.id.TextView_TeamBoardScoreL2);
        mTvScore[2] = findViewById(R.id.TextView_TeamBoardScoreL3);
        mPvPoints = findViewById(R.id.TagPointButtonsView_TeamBoardPoint);
        mPbSetAdd = findViewById(R.id.TagPointButton_TeamBoardSetAdd);

        // The score table and the set-add button both go to onClick, which tells them apart by
        // identity; the point buttons report through their own listener interface.
        mLlScoreTable.setOnClickListener(this);
        mPvPoints.setOnPointButtonClickListener(this);
        mPbSetAdd.setOnClickListener(this);
        mPbSetAdd.setBgImage(R.drawable.btn_base_score_point_s);
        mPbSetAdd.setPoint(TagPointButton.POINT_ADD);

        // This must follow the findViewById calls, since setRuleConfig uses those views; it gives
        // a new board its button count and row visibility before any caller sets a rule.
        setRuleConfig(mRule);
        setScore(0, 0, 0);
    }

    /**
     * コンストラクタです。
     */
    public TagTeamBoardView(Context context) {
        this(context, null);
    }

    public void setOnTeamBoardButtonsClickListener(OnTeamBoardButtonsClickListener listener) {
        mListener = listener;
    }

    /**
     * @brief ルール(ボードタイプ)を設定し、得点ボタンと得点表の表示を合わせます。
     */
    public void setRuleConfig(TagTypes.RuleConfig rule) {
        // Stores a new RuleConfig built from the argument, not the argument itself, while
        // getRuleConfig hands out this stored object.
        mRule = new TagTypes.RuleConfig(rule);
        final Context context = getContext();
        // Tennis shows all three rows (point, game, set) and a single +1 button, with no set-add
        // button.
        if (mRule.boardType == TagTypes.BoardType.Tennis) {
            // テニスは1ポイントずつ加点
            mPvPoints.setNumOfButtons(1);
            mPvPoints.setPoint(0, TagPointButton.POINT_PLUSONE);
            mPbSetAdd.setVisibility(GONE);
            mTvScore[1].setVisibility(VISIBLE);
            mTvScore[2].setVisibility(VISIBLE);
        } else {
            // Any non-tennis type other than NoSet counts as having sets, which shows the set-add
            // button and row L2; NoSet hides both.
            final boolean isWithSet = (mRule.boardType != TagTypes.BoardType.NoSet);
            // The button count and each button's value are read from preferences on every call, so
            // a changed setting shows only after setRuleConfig runs again.
            final int num = TagPreferenceManager.getNumOfPointButtons(context);
            mPvPoints.setNumOfButtons(num, isWithSet);
            for (int i = 0; i < num; i++) {
                mPvPoints.setPoint(i, TagPreferenceManager.getPoint(context, i));
            }
            mPbSetAdd.setVisibility(isWithSet ? VISIBLE : GONE);
            // セットはL2(game部分)に入る
            mTvScore[1].setVisibility(isWithSet ? VISIBLE : GONE);
            // L3 is used only for tennis sets, so it stays hidden on every other board type.
            mTvScore[2].setVisibility(GONE);
        }
    }

    public TagTypes.RuleConfig getRuleConfig() {
        return mRule;
    }

    public void setTeamName(String name) {
        mTeamName = name;
        mTvTeamName.setText(name);
    }

    public String getTeamName() {
        return mTeamName;
    }

    /**
     * @brief 選手名を設定し、"/"区切りで表示します。
     */
    public void setPlayers(String[] players) {
        // Keeps the caller's array as given, nulls included; getPlayers returns this same
        // reference.
        mPlayers = players;
        // A separator goes before every shown name but the first, so {"A", null, "B"} becomes "A /
        // B". A null or all-null array shows an empty string.
        StringBuilder sb = new StringBuilder();
        if (players != null) {
            for (String player : players) {
                if (player == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(" / ");
                }
                sb.append(player);
            }
        }
        mTvPlayers.setText(sb.toString());
    }

    public String[] getPlayers() {
        return mPlayers;
    }

    /**
     * @brief 得点表を設定します。
     *
     * @param l1 得点(テニスはポイント、-1はアドバンテージ)
     * @param l2 セット(テニスはゲーム)
     * @param l3 テニスのセット
     */
    public void setScore(int l1, int l2, int l3) {
        // -1 means advantage only on tennis boards; on any other board it is printed as the number
        // -1.
        if ((mRule.boardType == TagTypes.BoardType.Tennis) && (l1 == POINT_ADVANTAGE)) {
            mTvScore[0].setText(R.string.tag_teamboard_advantage);
        } else {
            mTvScore[0].setText(String.valueOf(l1));
        }
        // L2 and L3 are written even when hidden, so a later rule change shows the last values
        // pushed.
        mTvScore[1].setText(String.valueOf(l2));
        mTvScore[2].setText(String.valueOf(l3));
    }

    /**
     * @brief チームカラー(CSSの色名)を保持します。
     */
    public void setTeamColor(String color) {
        mTeamColor = color;
    }

    /**
     * @brief チームカラーでボードの背景を描き、文字色を見やすい色にします。
     */
    @Override
    public void setBackgroundColor(int color) {
        // The background becomes a drawable built by CssColor rather than a flat fill. Text in the
        // name, the players and all three score rows, hidden ones included, turns white when
        // isDark reports a dark color and black otherwise.
        setBackground(CssColor.getTeamBoardBgDrawable(color));
        final int textColor = CssColor.isDark(color) ? Color.WHITE : Color.BLACK;
        mTvTeamName.setTextColor(textColor);
        mTvPlayers.setTextColor(textColor);
        for (TextView tv : mTvScore) {
            tv.setTextColor(textColor);
        }
    }

    public void setAddScoreButtonsEnabled(boolean enabled) {
        // The point buttons and the set-add button are switched together; the score table has its
        // own switch in setScoreTableEnabled.
        mPvPoints.setEnabled(enabled);
        mPbSetAdd.setEnabled(enabled);
    }

    public void setScoreTableEnabled(boolean enabled) {
        mLlScoreTable.setEnabled(enabled);
    }

    /**
     * 得点表とセット加点ボタンがクリックされた時に呼び出されます。
     */
    @Override
    public void onClick(View v) {
        // Taps made before a listener is set are dropped, not queued.
        if (mListener == null) {
            return;
        }
        if (v == mLlScoreTable) {
            mListener.onClickScoreTable(this);
        } else if (v == mPbSetAdd) {
            // The set-add button always reports RULE_SET with the value 1, whatever the point
            // buttons are worth.
            mListener.onClickAddScoreButtons(this, RULE_SET, 1);
        }
    }

    /**
     * 得点ボタンがクリックされた時に呼び出されます。
     */
    @Override
    public void onPointButtonClick(View v, int point, int id) {
        if (mListener == null) {
            return;
        }
        // Tennis boards report RULE_TENNIS with 1 whichever point arrives. Other boards pass on
        // the point the buttons view delivers, so a delivered 3 becomes (RULE_POINT, 3).
        if (mRule.boardType == TagTypes.BoardType.Tennis) {
            // テニスは1ポイント加える
            mListener.onClickAddScoreButtons(this, RULE_TENNIS, 1);
        } else {
            mListener.onClickAddScoreButtons(this, RULE_POINT, point);
        }
    }
}
