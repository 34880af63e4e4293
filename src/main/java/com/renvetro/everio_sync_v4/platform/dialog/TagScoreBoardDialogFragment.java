/*
 * Builds one of several score-board dialogs, chosen by an integer id kept in the fragment
 * arguments, and wires each dialog's listeners to write directly into the hosting
 * TagScoreBoardActivity's mScoreBoard fields and call its action object. Choices that change the
 * board setup end in setBoardLocal, which pushes the local rule, the name list, team names,
 * colours and titles to the two team views in a fixed order and resets their scores. The
 * team-select and score-edit dialogs keep their input across recreation: onSaveInstanceState
 * copies widget text into the bundle, onCreateDialog reads it back into fields, and the prepare
 * callbacks consume those fields once and clear them. Team colours, member lists and name lists
 * come from a TagDatabase that is created lazily and stored on the board.
 */
package com.renvetro.everio_sync_v4.platform.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.renvetro.everio_sync_v4.R;
import com.renvetro.everio_sync_v4.TagScoreBoardActivity;
import com.renvetro.everio_sync_v4.platform.data.CssColor;
import com.renvetro.everio_sync_v4.platform.data.TagTypes;
import com.renvetro.everio_sync_v4.platform.database.TagDatabase;
import com.renvetro.everio_sync_v4.platform.preference.TagPreferenceManager;
import com.renvetro.everio_sync_v4.platform.widget.TagEffector;
import com.renvetro.everio_sync_v4.platform.widget.TagScoreBoardView;
import com.renvetro.everio_sync_v4.settings.TagSettingPlayerListActivity;
import com.renvetro.everio_sync_v4.settings.TagSettingTeamListActivity;
import com.renvetro.everio_sync_v4.settings.TagSettingTennisActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * スコアボードで使用するダイアログ各種のフラグメント
 */
public class TagScoreBoardDialogFragment extends DialogFragment {
	private static final String TAG = "TagScoreBoardDialogFg";
	private static final boolean D = false;
	/**
	 * The dialog built in onCreateDialog, kept so onSaveInstanceState can read its widgets by
	 * checking its concrete type.
	 */
	private Dialog dialog;
	/**
	 * Button texts restored from a saved team-select dialog, held between onCreateDialog and
	 * prepareDialogTeamSelect; a non-null mBtTeam0 is the only signal that a restore is pending.
	 */
	private String mBtTeam0 = null, mBtTeam1 = null, mBtTeam2 = null, mBtTeam3 = null;
	private Boolean mIsDoubles = false;
	/**
	 * Raw text restored from a saved score-edit dialog, parsed only when the dialog is prepared; a
	 * non-null mEtSet0 marks a pending restore.
	 */
	private String mEtSet0 = null, mEtSet1 = null, mEtScore0 = null, mEtScore1 = null;

	/**
	 * 新規インスタンスの生成及び生成したインスタンス内でのダイアログIDの指定
	 * @param id ダイアログID
	 * @return 新規インスタンス
	 */
	public static TagScoreBoardDialogFragment newInstance(Integer id) {
		// The id goes into the arguments bundle instead of a field so that it is still available
		// when the framework recreates the fragment through its no-argument constructor.
		TagScoreBoardDialogFragment fragment = new TagScoreBoardDialogFragment();

		Bundle args = new Bundle();
		args.putInt("dialogId", id);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * The dialog is built before saved values are read, and those values only go into fields here;
	 * the widgets receive them later, when the dialog's prepare listener calls
	 * prepareDialogTeamSelect or prepareDialogScoreEdit.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// 内部で定数を保持
		int id = getArguments().getInt("dialogId");

		// 設定されたダイアログIDに従い、必要に応じて独自の方法でインスタンス生成を実行する。
		this.dialog = createDialog(id);

		// On a first show the bundle is null, so the restore fields keep their null and false
		// defaults and the prepare step uses the live board values.
		if (savedInstanceState != null) {
			if (dialog instanceof TagTeamSelectDialog) {
				// savedInstanceStateの内容を復旧
				mBtTeam0 = savedInstanceState.getString("mBtTeam0", null);
				mBtTeam1 = savedInstanceState.getString("mBtTeam1", null);
				mBtTeam2 = savedInstanceState.getString("mBtTeam2", null);
				mBtTeam3 = savedInstanceState.getString("mBtTeam3", null);
				mIsDoubles = savedInstanceState.getBoolean("mIsDoubles");
			}

			if (dialog instanceof TagScoreEditDialog) {
				mEtSet0 = savedInstanceState.getString("mEtSet0", null);
				mEtSet1 = savedInstanceState.getString("mEtSet1", null);
				mEtScore0 = savedInstanceState.getString("mEtScore0", null);
				mEtScore1 = savedInstanceState.getString("mEtScore1", null);
			}
		}

		return dialog;
	}

	/**
	 * ダイアログIDを指定し、ダイアログを生成します。
	 * @param id ダイアログID
	 * @return 生成されたダイアログ
	 */
	private Dialog createDialog(int id) {
		// Maps each TagScoreBoardView.DialogId value to its builder; an id with no case gets null,
		// which onCreateDialog returns unchanged.
		switch (id) {
		case TagScoreBoardView.DialogId.TEAM_SELECT: // チーム選択ダイアログ
			return createDialogTeamSelect();
		case TagScoreBoardView.DialogId.SCORE_EDIT: // セット・スコア編集ダイアログ
			return createDialogScoreEdit();
		case TagScoreBoardView.DialogId.TEAM_OPTION: // チーム名選択オプションダイアログ
			return createDialogTeamOption();
		case TagScoreBoardView.DialogId.TEAM_OPTION_TENNIS: // テニス用のチーム名選択オプションダイアログ
			return createDialogTeamOptionForTennis();
		case TagScoreBoardView.DialogId.GAME_END: // ゲーム終了確認ダイアログ
			return createDialogGameEnd();
		case TagScoreBoardView.DialogId.UNDO_CHECK: // 取り消し確認ダイアログ
			return createDialogUndoCheck();
		case TagScoreBoardView.DialogId.ERROR_COMM: // エラーアラートダイアログ
			return createDialogErrorAlert();
		case TagScoreBoardView.DialogId.GAME_TITLE: // ゲームタイトル入力ダイアログ
			return createDialogGameTitle();
		case TagScoreBoardView.DialogId.GAME_OPTION: // ゲーム設定ダイアログ
			return createDialogGameOption();
		case TagScoreBoardView.DialogId.BOARD_TYPE: // 競技選択ダイアログ
			return createDialogBoardType();
		case TagScoreBoardView.DialogId.MARK_SELECT: // マーク選択ダイアログ
			return createDialogMarkSelect();
		}
		return null;
	}

	/**
	 * チーム選択ダイアログの生成と外部リスナの登録を行います
	 * @return チーム選択ダイアログ
	 */
	private Dialog createDialogTeamSelect() {
		// チーム選択AlertDialogの作成
		final TagTeamSelectDialog dialog = new TagTeamSelectDialog(getContext());
		// チーム選択が行われた際に呼び出されるリスナー
		dialog.setOnTeamSelectedListener(new TagTeamSelectDialog.OnTeamSelectedListener() {
			@Override
			public void OnTeamSelected(String team0, String team1, String team2,
					String team3, boolean isDoublesLocal) {
				// The host activity must be a TagScoreBoardActivity; the cast is repeated in every
				// listener because the activity is looked up at click time, not when the dialog is
				// built.
				TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();

				// For doubles the four names fill player slots 0 to 3, and each side's display
				// name joins a slot pair: slots 0 and 2 for the left, 1 and 3 for the right. For
				// example, with a limit of 3, "Alpha" and "Bravo" become "Alp&Bra".
				act.mScoreBoard.mLocalDoubles = isDoublesLocal;
				if (act.mScoreBoard.mLocalDoubles) {
					// ダブルスの場合
					act.mScoreBoard.mLocalTennisPlayers[0] = team0;
					act.mScoreBoard.mLocalTennisPlayers[1] = team1;
					act.mScoreBoard.mLocalTennisPlayers[2] = team2;
					act.mScoreBoard.mLocalTennisPlayers[3] = team3;

					int maxLength = getContext().getResources()
							.getInteger(R.integer.tag_max_length_doubles_playername);

					// 文字数制限に収まるようにトリムして連結
					act.mScoreBoard.mLocalTeamName0 = trimString(act.mScoreBoard.mLocalTennisPlayers[0], maxLength)
							+ "&" + trimString(act.mScoreBoard.mLocalTennisPlayers[2], maxLength);
					act.mScoreBoard.mLocalTeamName1 = trimString(act.mScoreBoard.mLocalTennisPlayers[1], maxLength)
							+ "&" + trimString(act.mScoreBoard.mLocalTennisPlayers[3], maxLength);
				} else {
					// シングルスの場合
					act.mScoreBoard.mLocalTeamName0 = team0;
					act.mScoreBoard.mLocalTeamName1 = team1;
				}

				// Rebuilding the board after a team change also resets both teams' displayed set
				// and score to 0.
				setBoardLocal();
			}
		});

		// チーム名一覧はリスト表示のタイミングで設定する。
		dialog.setOnPrepareAlertDialogListener(new TagTeamSelectDialog.OnPrepareAlertDialogListener() {
			@Override
			public void OnPrepareAlertDialog(TagTeamSelectDialog dialog) {
				prepareDialogTeamSelect(dialog);
			}
		});
		return dialog;
	}

	/**
	 * Saves the texts currently shown on the dialog's widgets under the same keys that
	 * onCreateDialog reads back; a dialog of any other type saves nothing beyond the superclass
	 * state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(dialog instanceof TagTeamSelectDialog){
			/** outState に書き込んだ内容は onCreate(Bundle), onCreateView(LayoutInflater, ViewGroup, Bundle),
			 * or onActivityCreated(Bundle)に復旧出来ます。
			 * フラグメントが再生成された際に大変有効です。 */
			// ボタンの文字列情報をbundleに保存する
			outState.putString("mBtTeam0", (String) ((TagTeamSelectDialog) dialog).mBtTeam[0].getText());
			outState.putString("mBtTeam1", (String) ((TagTeamSelectDialog) dialog).mBtTeam[1].getText());
			outState.putString("mBtTeam2", (String) ((TagTeamSelectDialog) dialog).mBtTeam[2].getText());
			outState.putString("mBtTeam3", (String) ((TagTeamSelectDialog) dialog).mBtTeam[3].getText());
			outState.putBoolean("mIsDoubles", ((TagTeamSelectDialog) dialog).mIsDoubles);
		}

		if(dialog instanceof TagScoreEditDialog){
			// Edittextの内容をbundleに保存する
			outState.putString("mEtSet0", String.valueOf((((TagScoreEditDialog) dialog).mEtSet[0]).getText()));
			outState.putString("mEtSet1", String.valueOf((((TagScoreEditDialog) dialog).mEtSet[1]).getText()));
			outState.putString("mEtScore0", String.valueOf((((TagScoreEditDialog) dialog).mEtScore[0]).getText()));
			outState.putString("mEtScore1", String.valueOf((((TagScoreEditDialog) dialog).mEtScore[1]).getText()));
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * チーム名選択オプションダイアログの生成および外部リスナの登録
	 * @return チーム名選択オプションダイアログ
	 */
	private Dialog createDialogTeamOption() {
		// Item positions are the `which` values the listener below tests, so reordering this array
		// changes which action each row runs.
		final CharSequence[] items = {
				getContext().getString(R.string.SS406), // 競技を選択設定する
				getContext().getString(R.string.SS300), // チーム設定する
				getContext().getString(R.string.SS302),
		};

		// Rows 0 and 1 open another instance of this fragment with a new id through the activity's
		// support fragment manager, and row 2 starts the team list screen for a result under
		// REQCODE_TEAMSETTING; the fragment's context is taken to be its AppCompatActivity host.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					TagScoreBoardDialogFragment.newInstance(TagScoreBoardView.DialogId.BOARD_TYPE)
						.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), "AlertDialogFragment_SHOW");
				} else if (which == 1) {
					TagScoreBoardDialogFragment.newInstance(TagScoreBoardView.DialogId.TEAM_SELECT)
						.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), "AlertDialogFragment_SHOW");
				} else if (which == 2) {
					Intent intent = new Intent(getContext(),TagSettingTeamListActivity.class);
					((AppCompatActivity)getContext()).startActivityForResult(intent,TagScoreBoardView.REQCODE_TEAMSETTING);
				} else if (which == 3) {
					TagScoreBoardDialogFragment.newInstance(TagScoreBoardView.DialogId.GAME_TITLE)
						.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), "AlertDialogFragment_SHOW");
				}
			}
		};
		return new AlertDialog.Builder(getContext()).
				setItems(items, listener).create();
	}

	/**
	 * テニス用のチーム名選択オプションダイアログの生成および外部リスナの登録
	 * @return チーム名選択オプションダイアログ
	 */
	private Dialog createDialogTeamOptionForTennis() {
		// 表示する項目
		final CharSequence[] items = {
				getContext().getString(R.string.SS406), // 競技を選択設定する
				getContext().getString(R.string.SS415), // 選手/チーム設定
				getContext().getString(R.string.SS416),
				getContext().getString(R.string.SS417), // テニスの設定
		};

		// Same layout as the general option list, except that rows 2 and 3 start the player list
		// and tennis settings screens under their own request codes, so the activity can tell the
		// results apart.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 表示した順に項目と処理を対応付ける
				if (which == 0) {
					TagScoreBoardDialogFragment.newInstance(TagScoreBoardView.DialogId.BOARD_TYPE)
						.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), "AlertDialogFragment_SHOW");
				} else if (which == 1) {
					TagScoreBoardDialogFragment.newInstance(TagScoreBoardView.DialogId.TEAM_SELECT)
						.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), "AlertDialogFragment_SHOW");
				} else if (which == 2) {
					Intent intent = new Intent(getContext(),TagSettingPlayerListActivity.class);
					((AppCompatActivity)getContext()).startActivityForResult(intent,TagScoreBoardView.REQCODE_PLAYERSETTING);
				} else if (which == 3) {
					Intent intent = new Intent(getContext(),TagSettingTennisActivity.class);
					((AppCompatActivity)getContext()).startActivityForResult(intent,TagScoreBoardView.REQCODE_TENNISSETTING);
				} else if (which == 4) {
					TagScoreBoardDialogFragment.newInstance(TagScoreBoardView.DialogId.GAME_TITLE)
						.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), "AlertDialogFragment_SHOW");
				}
			}
		};
		return new AlertDialog.Builder(getContext()).
				setItems(items, listener).create();
	}

	/**
	 * セット・スコア編集ダイアログ生成及び外部リスナの登録
	 * @return セット・スコア編集ダイアログ
	 */
	private Dialog createDialogScoreEdit() {
		// On confirm, edits go to the action object only when the board has both a state and an
		// action, and only when some entered value differs from the state; if scoreEdit returns
		// false, the buttons stay enabled and no animation is queued.
		final TagScoreEditDialog dialog = new TagScoreEditDialog(getContext());
		dialog.setOnDecideListener(new TagScoreEditDialog.OnDecideListener() {
			@Override
			public void OnDecide(int set_l, int score_l, int set_r, int score_r) {
				TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();
				if (act.mScoreBoard.mState != null && act.mScoreBoard.mTagAction != null) {
					// Setless boards pass each side's score as a delta. For example, a state score
					// of 3 with 5 entered on the left and the right unchanged gives +2 and 0.
					if (act.mScoreBoard.mState.rule != null
							&& act.mScoreBoard.mState.rule.boardType == TagTypes.BoardType.NoSet) {
						// セットレス

						if ((score_l != act.mScoreBoard.mState.teamScore0
								|| score_r != act.mScoreBoard.mState.teamScore1)) {
							if (act.mScoreBoard.mTagAction.scoreEdit(
									act.mScoreBoard.mState.teamId0, score_l
											- act.mScoreBoard.mState.teamScore0,
									act.mScoreBoard.mState.teamId1, score_r
											- act.mScoreBoard.mState.teamScore1)) {
								instantGrayout(TagScoreBoardView.GrayoutPattern.Else);
								// 編集アニメの登録
								act.mScoreBoard.mEffector.registAnimation(TagEffector.EffectType.General);
							}
						}
					} else {
						// This branch also covers a state whose rule is null. Set values are sent
						// as deltas from teamScore0_L2 and teamScore1_L2, but scores are sent as
						// the absolute entered values: set 2 entered over a stored 1 sends +1,
						// together with the typed score.
						if ((score_l != act.mScoreBoard.mState.teamScore0
								|| score_r != act.mScoreBoard.mState.teamScore1
								|| set_l != act.mScoreBoard.mState.teamScore0_L2
								|| set_r != act.mScoreBoard.mState.teamScore1_L2)) {
							if (act.mScoreBoard.mTagAction.scoreEdit(
									act.mScoreBoard.mState.teamId0, set_l
											- act.mScoreBoard.mState.teamScore0_L2, score_l,
									act.mScoreBoard.mState.teamId1, set_r
											- act.mScoreBoard.mState.teamScore1_L2, score_r)) {
								instantGrayout(TagScoreBoardView.GrayoutPattern.Else);
								// 編集アニメの登録
								act.mScoreBoard.mEffector.registAnimation(TagEffector.EffectType.General);
							}
						}
					}
				}
			}
		});
		dialog.setOnPrepareAlertDialog(new TagScoreEditDialog.OnPrepareAlertDialogListener() {
			@Override
			public void OnPrepareAlertDialog(TagScoreEditDialog dialog) {
				prepareDialogScoreEdit(dialog);
			}
		});
		return dialog;
	}

	/**
	 * ゲーム終了かを確認するダイアログ ゲーム終了の受信を行います
	 * @return ゲーム確認ダイアログ
	 */
	private Dialog createDialogGameEnd() {
		// The checkbox preference is saved whenever the positive button is pressed, even when
		// gameEnd fails or there is no action object; the negative button has no listener, so
		// cancelling discards the checkbox change.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();
				if (act.mScoreBoard.mTagAction != null && act.mScoreBoard.mTagAction.gameEnd()) {
					instantGrayout(TagScoreBoardView.GrayoutPattern.Else);
					// ゲーム終了アニメの登録
					act.mScoreBoard.mEffector.registAnimation(TagEffector.EffectType.GameEnd);
				}
				// The checkbox is read through the board field instead of a local variable because
				// the code below stores it there when the dialog is built.
				boolean isChecked = act.mScoreBoard.mCbGameEndCheck.isChecked();
				TagPreferenceManager.setIsRecPauseWhenGameEnd(TagScoreBoardDialogFragment.this.getContext(), isChecked);
			}
		};

		TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();
		// A new CheckBox is created each time this dialog is built, replacing whatever the board
		// held, and it starts from the stored preference.
		act.mScoreBoard.mCbGameEndCheck = new CheckBox(getContext());
		act.mScoreBoard.mCbGameEndCheck.setText(R.string.SS478);
		act.mScoreBoard.mCbGameEndCheck.setChecked(TagPreferenceManager.getIsRecPauseWhenGameEnd(getContext()));

		return new AlertDialog.Builder(getContext())
				.setTitle(R.string.SS268)
				.setMessage(R.string.SS284)
				.setView(act.mScoreBoard.mCbGameEndCheck)
				.setPositiveButton(R.string.SS16, listener)
				.setNegativeButton(R.string.SS17, null).create();
	}

	/**
	 * 一つ前の操作を取り消すかを確認するダイアログ一つ前の操作を取り消す事により、状態の復旧が可能です。 取り消し操作を行います。
	 * @return 取り消し確認ダイアログ
	 */
	private Dialog createDialogUndoCheck() {
		// A successful undo disables the controls with the Undo pattern and passes null to
		// registAnimation.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();
				if (act.mScoreBoard.mTagAction != null && act.mScoreBoard.mTagAction.undo()) {
					instantGrayout(TagScoreBoardView.GrayoutPattern.Undo);
					// 取り消し時のアニメーションは未設定
					act.mScoreBoard.mEffector.registAnimation(null);
				}
			}
		};
		return new AlertDialog.Builder(getContext()).setTitle(R.string.SS324)
				.setPositiveButton(R.string.SS16, listener)
				.setNegativeButton(R.string.SS17, null).create();
	}

	/**
	 * 定型的なエラーメッセージを表示するダイアログ
	 * @return エラーアラートダイアログ
	 */
	private Dialog createDialogErrorAlert() {
		// Only an acknowledgement button with no listener, so pressing it just closes the dialog
		// and changes nothing on the board.
		return new AlertDialog.Builder(getContext()).setTitle(R.string.SS306)
				.setPositiveButton(R.string.SS16, null).create();
	}

	/**
	 * ゲームタイトル入力ダイアログの生成および外部リスナの登録
	 * @return ゲームタイトル入力ダイアログ
	 */
	private Dialog createDialogGameTitle() {
		// Only the title argument is used. It replaces the local game title and is shown at once,
		// while the default-title hint is left as it was.
		TagTextInputDialog.OnDecideListener listener = new TagTextInputDialog.OnDecideListener() {
			@Override
			public void OnDecide(TagTextInputDialog textinputdialog, String title, String other) {
				TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();
				act.mScoreBoard.mLocalGameTitle = title;
				setLocalGameTitle();
			}
		};

		// The game-title length limit is handed to the input dialog, which is therefore
		// responsible for enforcing it while typing.
		int maxLength = getResources().getInteger(R.integer.tag_max_length_gametitle);
		final TagTextInputDialog dialog = new TagTextInputDialog(getContext(), maxLength);

		dialog.setTitle(R.string.SS405); // ゲームタイトル入力ダイアログのタイトル
		dialog.setOnDecideListener(listener);
		return dialog;
	}

	/**
	 * ゲーム選択リストダイアログの生成および外部リスナの登録
	 * @return ゲーム選択リストダイアログ
	 */
	private Dialog createDialogBoardType() {
		// 表示すべき文字列リソースのIDを取得
		int[] boardTypeIds = TagTypes.BoardType.getStrResIds();

		// Labels follow the order of the resource ids from getStrResIds, and the listener turns a
		// position back into a type with BoardType.valueOf(which), so both must use the same
		// order.
		CharSequence[] items = new CharSequence[boardTypeIds.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = getContext().getText(boardTypeIds[i]);
		}

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A single-choice list does not close itself on selection, so the dialog is
				// dismissed here before the board is rebuilt.
				dialog.dismiss();

				final TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();

				// 選択位置から競技種別を求め、不正な場合はセットありとする
				try {
					act.mScoreBoard.mLocalRule.boardType = TagTypes.BoardType.valueOf(which);
				} catch (IllegalArgumentException e) {
					// A position that valueOf rejects falls back to the with-set board type
					// instead of leaving the previous type.
					act.mScoreBoard.mLocalRule.boardType = TagTypes.BoardType.WithSet;
				}

				// Clearing the doubles flag, every player slot and both names makes setBoardLocal
				// choose fresh names from the list just reloaded for the new type, because
				// setTeamListAdapter runs before setLocalTeamNames.
				act.mScoreBoard.mLocalDoubles = false;
				for (int i = 0; i < act.mScoreBoard.mLocalTennisPlayers.length; i++) {
					act.mScoreBoard.mLocalTennisPlayers[i] = null;
				}

				act.mScoreBoard.mLocalTeamName0 = null;
				act.mScoreBoard.mLocalTeamName1 = null;

				setBoardLocal();
			}
		};

		TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();
		// The preselected row is the current type's ordinal, which assumes that ordinals match
		// list positions. A NullPointerException from a missing rule or type falls back to the
		// board type saved in preferences, and any other exception selects row 0.
		int checkedItem = 0;
		try {
			checkedItem = act.mScoreBoard.mLocalRule.boardType.ordinal();
		} catch (NullPointerException e) {
			// ルールが未設定の場合は保存された競技種別を使用する
			checkedItem = TagPreferenceManager.getBoardType(act).ordinal();
		} catch (Exception e) {
			checkedItem = 0;
		}

		return new AlertDialog.Builder(getContext()).setSingleChoiceItems(items, checkedItem, listener).create();
	}

	/**
	 * マーク選択リストダイアログの生成および外部リスナの登録
	 * @return マーク選択リストダイアログ
	 */
	private Dialog createDialogMarkSelect() {
		// 表示すべき文字列リソースのIDを取得
		ArrayList<Integer> markTypeIds = TagTypes.MarkType.getStrResIdsForC3z();

		// Labels come from the mark resource ids in list order, and the listener converts a tapped
		// position back to a MarkType with valueOf(which).
		CharSequence[] items = new CharSequence[markTypeIds.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = getContext().getText(markTypeIds.get(i));
		}

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Free is kept as the mark type when valueOf rejects the position, so an unmapped
				// row still records a mark.
				TagTypes.MarkType type = TagTypes.MarkType.Free; // 既定値

				try {
					type = TagTypes.MarkType.valueOf(which);
				} catch (IllegalArgumentException e) {
					// 何もしない。
				}

				TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();
				// Buttons are disabled and an animation is queued only when mark() reports
				// success; otherwise the board is left unchanged.
				if (act.mScoreBoard.mTagAction != null && act.mScoreBoard.mTagAction.mark(type)) {
					instantGrayout(TagScoreBoardView.GrayoutPattern.Mark);
					// 各マークタイプに対応したアニメーションを登録
					TagEffector.EffectType animation = null;
					// Each listed mark type has its own effect, and any type not named here gets
					// the generic Mark effect.
					switch (type) {
					case Free:
						animation = TagEffector.EffectType.MarkFree;
						break;
					case Goal:
						animation = TagEffector.EffectType.MarkGoal;
						break;
					case Homerun:
						animation = TagEffector.EffectType.MarkHomerun;
						break;
					case Good:
						animation = TagEffector.EffectType.MarkGood;
						break;
					case Check:
						animation = TagEffector.EffectType.MarkCheck;
						break;
					case Ace:
						animation = TagEffector.EffectType.MarkAce;
						break;
					case Win:
						animation = TagEffector.EffectType.MarkWin;
						break;
					case Fineplay:
						animation = TagEffector.EffectType.MarkFineplay;
						break;
					case Subst:
						animation = TagEffector.EffectType.MarkSubst;
						break;
					default:
						animation = TagEffector.EffectType.Mark;
						break;
					}
					act.mScoreBoard.mEffector.registAnimation(animation);

				}
			}
		};
		return new AlertDialog.Builder(getContext()).setItems(items, listener).create();
	}

	/**
	 * ゲーム設定ダイアログ生成及び外部リスナの登録
	 * @return ゲーム設定ダイアログ
	 */
	private Dialog createDialogGameOption() {
		// A single row, so `which` is always 0 for clicks in this list.
		final CharSequence[] items = {
				getContext().getString(R.string.SS311), // スコア調整
		};

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();
				// The score editor opens only while the state's isEnabledScoreButton is true;
				// otherwise the tap just closes the list.
				if (which == 0 && act.mScoreBoard.mState.isEnabledScoreButton) {
					TagScoreBoardDialogFragment.newInstance(TagScoreBoardView.DialogId.SCORE_EDIT)
						.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), "AlertDialogFragment_SHOW");
				}
			}
		};
		return new AlertDialog.Builder(getContext()).setItems(items, listener)
				.create();
	}

	/**
	 * 文字列を指定の文字数に省略します。
	 * @param string 検査に用いられる文字列
	 * @param limit 最大文字数。これ以上の文字数の場合は指定の文字数に省略します。
	 * @return 指定の文字数に収まるようにトリミングされた文字列
	 */
	private String trimString(String string, int limit) {
		// Null passes through unchanged, and only strings longer than the limit are cut to their
		// first limit characters (UTF-16 units). For example, "Wildcats" with a limit of 4 gives
		// "Wild".
		if (string != null && string.length() > limit) {
			//同じ文字列でも別々のインスタンスとなる
			string = string.substring(0, limit);
		}
		return string;
	}

	/**
	 * セットロックスコアボードConfig設定群のセットを行う
	 */
	private void setBoardLocal() {
		// The order matters. The rule goes first, the name list must be loaded before
		// setLocalTeamNames fills empty names from it, and names must be final before colours and
		// the default title are derived from them. The scores are reset last.
		TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();
		// ルール別の設定
		setRuleConfig(act.mScoreBoard.mLocalRule);

		// チーム選択ダイアログにリスト化で流し込むストラの設定
		setTeamListAdapter();

		// チーム名設定
		setLocalTeamNames();

		// 左右のチーム色
		setLocalTeamColor();

		// タイトル名
		setLocalGameTitle();

		// デフォルトタイトルの設定
		setLocalDefaultGameTitle();

		//セットやスコアなどを更新する
		act.mScoreBoard.mTbTeam[0].setScore(0, 0, 0);
		act.mScoreBoard.mTbTeam[1].setScore(0, 0, 0);
	}

	/**
	 * ルール別の設定
	 * @param rule ゲームルール
	 */
	private void setRuleConfig(TagTypes.RuleConfig rule) {
		// Both team views receive the same rule object.
		TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();

		act.mScoreBoard.mTbTeam[0].setRuleConfig(rule);
		act.mScoreBoard.mTbTeam[1].setRuleConfig(rule);
	}

	/**
	 * チーム選択ダイアログにリスト化で流し込むストラの設定
	 */
	private void setTeamListAdapter() {
		// The database is opened once and kept on the board for later lookups. Tennis boards list
		// player names and all other types list team names; an IOException is only printed,
		// leaving the previous list in place.
		TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();

		try {
			if (act.mScoreBoard.mDb == null) {
				act.mScoreBoard.mDb = new TagDatabase(getContext());
			}
			if (act.mScoreBoard.mLocalRule.boardType == TagTypes.BoardType.Tennis) {
				act.mScoreBoard.mLocalTeamList = act.mScoreBoard.mDb.getPlayerNames();
			} else {
				act.mScoreBoard.mLocalTeamList = act.mScoreBoard.mDb.getTeamNames();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * チーム名設定
	 */
	private void setLocalTeamNames() {
		TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();

		// Tennis doubles fills each empty player slot with an unused name, then builds the side
		// names from slot pairs 0 and 2 and slots 1 and 3, using the same trimming as the
		// team-select listener.
		if (act.mScoreBoard.mLocalRule.boardType == TagTypes.BoardType.Tennis && act.mScoreBoard.mLocalDoubles) {
			for (int i = 0; i < act.mScoreBoard.mLocalTennisPlayers.length; i++) {
				if (act.mScoreBoard.mLocalTennisPlayers[i] == null) {
					// 未設定の選手部分は空欄ではなく未使用チーム名となるようにする
					act.mScoreBoard.mLocalTennisPlayers[i] = getUnusedTeamName();
				}
			}

			int maxLength = getContext().getResources()
					.getInteger(R.integer.tag_max_length_doubles_playername);

			// 文字数制限に収まるようにトリムして連結
			act.mScoreBoard.mLocalTeamName0 = trimString(act.mScoreBoard.mLocalTennisPlayers[0], maxLength)
					+ "&" + trimString(act.mScoreBoard.mLocalTennisPlayers[2], maxLength);
			act.mScoreBoard.mLocalTeamName1 = trimString(act.mScoreBoard.mLocalTennisPlayers[1], maxLength)
					+ "&" + trimString(act.mScoreBoard.mLocalTennisPlayers[3], maxLength);

		} else {
			// Only missing names are replaced, so names picked earlier survive a rebuild. After a
			// board-type change both are null, so a list of "A", "B", "C" gives "A" for the left,
			// and then "B" for the right because "A" is now taken.
			if (act.mScoreBoard.mLocalTeamName0 == null) {
				act.mScoreBoard.mLocalTeamName0 = getUnusedTeamName();
			}
			if (act.mScoreBoard.mLocalTeamName1 == null) {
				act.mScoreBoard.mLocalTeamName1 = getUnusedTeamName();
			}
		}

		act.mScoreBoard.mTbTeam[0].setTeamName(act.mScoreBoard.mLocalTeamName0);
		act.mScoreBoard.mTbTeam[1].setTeamName(act.mScoreBoard.mLocalTeamName1);

		String[] players0;
		String[] players1;
		// Tennis sides use their own names as players, one per side for singles and the two paired
		// slots for doubles; other sports look up the team's member list in the database, which is
		// null for an unknown team.
		if (act.mScoreBoard.mLocalRule.boardType == TagTypes.BoardType.Tennis) {
			if (!act.mScoreBoard.mLocalDoubles) {
				// テニスかつ非ダブルス
				players0 = new String[] { act.mScoreBoard.mLocalTeamName0 };
				players1 = new String[] { act.mScoreBoard.mLocalTeamName1 };
			} else {
				// テニスかつダブルス
				players0 = new String[] {
						act.mScoreBoard.mLocalTennisPlayers[0],
						act.mScoreBoard.mLocalTennisPlayers[2] };
				players1 = new String[] {
						act.mScoreBoard.mLocalTennisPlayers[1],
						act.mScoreBoard.mLocalTennisPlayers[3] };
			}
		} else {
			players0 = getTeamMembersFromDb(act.mScoreBoard.mLocalTeamName0);
			players1 = getTeamMembersFromDb(act.mScoreBoard.mLocalTeamName1);
		}
		act.mScoreBoard.mTbTeam[0].setPlayers(players0);
		act.mScoreBoard.mTbTeam[1].setPlayers(players1);
	}

	/**
	 * 未使用のチーム名を取得するメソッド
	 * @return 未使用のチーム名
	 */
	private String getUnusedTeamName() {
		// Returns the first non-null list entry that equals neither current team name, so the
		// result depends on the order of mLocalTeamList. It returns null when no list is loaded or
		// every entry is taken, and callers then store that null as the name.
		TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();

		if (act.mScoreBoard.mLocalTeamList != null) {
			for (String teamName : act.mScoreBoard.mLocalTeamList) {
				if (teamName != null &&
						!teamName.equals(act.mScoreBoard.mLocalTeamName0)  &&
						!teamName.equals(act.mScoreBoard.mLocalTeamName1)) {
					return teamName;
				}
			}
		}

		return null;	// どのチーム名も未使用ではない
	}

	//DB利用箇所
	private String[] getTeamMembersFromDb(String teamName) {
		// Opens the database on first use, like setTeamListAdapter. An IOException is swallowed,
		// so a read failure and an unknown team both give null members.
		TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();

		TagDatabase.Team t = null;
		try {
			if (act.mScoreBoard.mDb == null) {
				act.mScoreBoard.mDb = new TagDatabase(getContext());
			}
			t = act.mScoreBoard.mDb.getTeam(teamName);
		} catch (IOException e) {
		}
		if (t == null) {
			return null;
		}

		return t.getPlayersArray();
	}

	/**
	 * チームメンバ選択ダイアログ表示時のセットアップ
	 * @param dialog チームメンバ選択ダイアログ
	 */
	private void prepareDialogTeamSelect(Dialog dialog) {
		// Without a loaded name list the dialog is left unprepared, and any pending restore fields
		// stay set until a later call.
		final TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();
		if (act.mScoreBoard.mLocalTeamList == null) {
			return;
		}

		TagTeamSelectDialog teamSelectDialog = ((TagTeamSelectDialog) dialog);

		boolean isTennis = act.mScoreBoard.mLocalRule.boardType == TagTypes.BoardType.Tennis ? true : false;

		// With no pending restore, the dialog shows the board's current picks: four player slots
		// for tennis doubles, otherwise the two team names with empty partner slots plus the
		// tennis and doubles flags.
		if (mBtTeam0 == null) {
			// 通常通り
			if (isTennis && act.mScoreBoard.mLocalDoubles) {
				teamSelectDialog.onPrepare(act.mScoreBoard.mLocalTeamList,
						act.mScoreBoard.mLocalTennisPlayers[0], // team0
						act.mScoreBoard.mLocalTennisPlayers[1], // team1
						act.mScoreBoard.mLocalTennisPlayers[2], // team2
						act.mScoreBoard.mLocalTennisPlayers[3], // team3
						true, true);
			} else {
				teamSelectDialog.onPrepare(act.mScoreBoard.mLocalTeamList,
						act.mScoreBoard.mLocalTeamName0, // team0
						act.mScoreBoard.mLocalTeamName1, // team1
						null, // team2 null(未選択扱い)
						null, // team3 null(未選択扱い)
						isTennis, act.mScoreBoard.mLocalDoubles);
			}
		} else {
			// 保存された状態からの復帰
			teamSelectDialog.mIsDoubles = mIsDoubles;
			// When restoring, the saved doubles flag is set on the dialog before onPrepare, and a
			// non-doubles or non-tennis board is always prepared as non-doubles.
			if (isTennis && mIsDoubles) {
				teamSelectDialog.onPrepare(act.mScoreBoard.mLocalTeamList,
						mBtTeam0, // team0
						mBtTeam1, // team1
						mBtTeam2, // team2
						mBtTeam3, // team3
						true, true);
			} else {
				teamSelectDialog.onPrepare(act.mScoreBoard.mLocalTeamList,
						mBtTeam0, // team0
						mBtTeam1, // team1
						null, // team2 null(未選択扱い)
						null, // team3 null(未選択扱い)
						isTennis, false);
			}
		}

		// 復旧に用いる変数をnullにして次回updateに備える
		mBtTeam0 = null;
		mBtTeam1 = null;
		mBtTeam2 = null;
		mBtTeam3 = null;
		mIsDoubles = false;
	}

	/**
	 * スコアボードのセットやスコアを編集する{@link TagScoreEditDialog}を表示する
	 * @param dialog セットやスコアを編集する{@link TagScoreEditDialog}
	 */
	private void prepareDialogScoreEdit(Dialog dialog) {
		// Starts from the local names and zero scores, then takes names, scores, sets and board
		// type from the live state when one exists; a state without a rule keeps the local board
		// type.
		TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();
		TagScoreEditDialog scoreEditDialog = ((TagScoreEditDialog) dialog);

		TagTypes.BoardType boardType = act.mScoreBoard.mLocalRule.boardType;
		String teamLeft = act.mScoreBoard.mLocalTeamName0;
		String teamRight = act.mScoreBoard.mLocalTeamName1;
		int set_l = 0, set_r = 0, score_l = 0, score_r = 0;

		if (act.mScoreBoard.mState != null) {
			teamLeft = act.mScoreBoard.mState.teamName0;
			teamRight = act.mScoreBoard.mState.teamName1;
			score_l = act.mScoreBoard.mState.teamScore0;
			score_r = act.mScoreBoard.mState.teamScore1;
			set_l = act.mScoreBoard.mState.teamScore0_L2;
			set_r = act.mScoreBoard.mState.teamScore1_L2;
			if (act.mScoreBoard.mState.rule != null) {
				boardType = act.mScoreBoard.mState.rule.boardType;
			}
		}

		// Each restored field is parsed on its own, and unparsable text keeps the value chosen
		// above. For example, a saved "" score with a state score of 7 shows 7. The fields are
		// then cleared so the next prepare reads live values.
		if (mEtSet0 != null) {
			// 復旧に用いる変数に値がある場合、表示内容を復旧する(数値でない欄は現在の値のまま)
			set_l = parseInt(mEtSet0, set_l);
			set_r = parseInt(mEtSet1, set_r);
			score_l = parseInt(mEtScore0, score_l);
			score_r = parseInt(mEtScore1, score_r);
			mEtSet0 = mEtSet1 = mEtScore0 = mEtScore1 = null;
		}

		// Every board type except NoSet shows the set fields.
		boolean isWithSet = boardType != TagTypes.BoardType.NoSet;
		scoreEditDialog.onPrepare(isWithSet, teamLeft, set_l, score_l,
				teamRight, set_r, score_r);
	}

	/**
	 * チーム設定情報に従って色および背景の推測と設定を行う
	 * <p>
	 * 推測アルゴリズムは以下の通り
	 * <ol>
	 * <li>当該チーム名をもつチームが保存されていない場合、もしくはチーム色が保存されていない場合、赤、青の優先順位で推測して使用する。
	 * <li>右のチーム色が保存されている場合、左のチームは右のチーム色の暖色・寒色に応じて青・赤の優先順位で推測して使用する。
	 * <li>左のチーム色が保存されている場合、右のチームは左のチーム色の暖色・寒色に応じて青・赤の優先順位で推測して使用する。
	 * <li>それ以外の場合(左右ともチーム色が設定されている場合)、チーム色にそのまま従う。
	 * </ol>
	 */
	private void setLocalTeamColor() {
		// Team colours come from the database by name. The raw strings, possibly null, are stored
		// on the team views, and separately a background colour is derived from them.
		TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();
		String color0 = getTeamColorFromDb(act.mScoreBoard.mLocalTeamName0);
		String color1 = getTeamColorFromDb(act.mScoreBoard.mLocalTeamName1);

		// チーム名ボタンの設定(文字列の保存)
		act.mScoreBoard.mTbTeam[0].setTeamColor(color0);
		act.mScoreBoard.mTbTeam[1].setTeamColor(color1);

		// チーム名ボタンの設定(背景色の適用)
		int bkColor0 = parseColor(color0);
		int bkColor1 = parseColor(color1);

		// 厳密でない推奨配色による推測
		if (bkColor0 == 0 && bkColor1 == 0) {
			bkColor0 = Color.RED;
			bkColor1 = Color.BLUE;
		} else if (bkColor0 == 0) {
			bkColor0 = CssColor.isWarm(bkColor1) ? Color.BLUE : Color.RED;
		} else if (bkColor1 == 0) {
			bkColor1 = CssColor.isWarm(bkColor0) ? Color.BLUE : Color.RED;
		}

		act.mScoreBoard.mTbTeam[0].setBackgroundColor(bkColor0);
		act.mScoreBoard.mTbTeam[1].setBackgroundColor(bkColor1);
	}

	//DB利用箇所
	private String getTeamColorFromDb(String teamName) {
		// Same lazy database opening as getTeamMembersFromDb. A swallowed IOException or an
		// unknown team gives null, which setLocalTeamColor treats as no colour.
		TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();

		TagDatabase.Team t = null;
		try {
			if (act.mScoreBoard.mDb == null) {
				act.mScoreBoard.mDb = new TagDatabase(getContext());
			}
			t = act.mScoreBoard.mDb.getTeam(teamName);
		} catch (IOException e) {
		}
		if (t == null) {
			return null;
		}

		return t.color;
	}

	/**
	 * 指定された色の文字列を解析して色コードに変換します。
	 * 不正な文字列であった場合は0を返します。
	 * @param color チーム名選択ボタンの色
	 * @return 色コード
	 */
	private int parseColor(String color) {
		// Turns the IllegalArgumentException that CssColor.parseColor throws for bad input into 0,
		// the value callers read as unset.
		try {
			return CssColor.parseColor(color);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	/**
	 * 指定された数値の文字列を解析します。
	 * 空または不正な文字列であった場合は既定値を返します。
	 * @param value 数値の文字列
	 * @param def 既定値
	 * @return 数値
	 */
	private int parseInt(String value, int def) {
		// Null, empty or non-numeric text gives the default instead of an exception; for example
		// "12" gives 12 and "1a" gives def.
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 *	ボタンの即座使用不可化を行う。
	 */
	private void instantGrayout(TagScoreBoardView.GrayoutPattern p) {
		// Every listed pattern disables the same controls: the undo, start, end and mark buttons
		// and both teams' add-score buttons and score tables. Nothing here enables them again, and
		// any other pattern changes nothing.
		TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();
		switch (p) {
		case Else:
		case Init:
		case Undo:
		case Mark:
			act.mScoreBoard.mIbUndo.setEnabled(false);
			act.mScoreBoard.mIbGameStart.setEnabled(false);
			act.mScoreBoard.mIbGameEnd.setEnabled(false);
			act.mScoreBoard.mIbMark.setEnabled(false);
			act.mScoreBoard.mTbTeam[0].setAddScoreButtonsEnabled(false);
			act.mScoreBoard.mTbTeam[1].setAddScoreButtonsEnabled(false);
			act.mScoreBoard.mTbTeam[0].setScoreTableEnabled(false);
			act.mScoreBoard.mTbTeam[1].setScoreTableEnabled(false);
			break;
		default: // 推奨はされないがdefaultでは何もしない。
			break;
		}
	}

	/**
	 * ゲームタイトルの表示を行います
	 */
	private void setLocalGameTitle() {
		TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();

		// A null or empty title leaves the view's text empty, so the hint set by
		// setLocalDefaultGameTitle is what appears.
		act.mScoreBoard.mTvTitle.setText(act.mScoreBoard.mLocalGameTitle );

	}

	/**
	 * デフォルトのゲームタイトルを生成し、タイトル欄のヒントとして設定する
	 */
	private void setLocalDefaultGameTitle() {
		TagScoreBoardActivity act = (TagScoreBoardActivity) getActivity();

		// The default title is stored on the board as well as shown as the hint, so it tracks the
		// current team names after every rebuild.
		act.mScoreBoard.mLocalDefaultGameTitle = generateDefaultGameTitle(
				act.mScoreBoard.mLocalTeamName0, act.mScoreBoard.mLocalTeamName1);

		act.mScoreBoard.mTvTitle.setHint(act.mScoreBoard.mLocalDefaultGameTitle);
	}

	/**
	 * デフォルトタイトルを生成します。<br />
	 * 文字数が多い場合はゲームタイトルの最大文字数に省略します。
	 * @param teamName0 チーム名1
	 * @param teamName1 チーム名2
	 * @return タイトル（「年.月.日 チーム名1 - チーム名2」）
	 */
	private String generateDefaultGameTitle(String teamName0, String teamName1) {
		// The date uses Locale.US so it is written with ASCII digits whatever the device locale.
		// Teams "Reds" and "Blues" give the current date, a space and "Reds - Blues".
		String teamName = String.format("%s %s - %s",
				new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date()),
				teamName0, teamName1);

		int maxLength = getResources().getInteger(R.integer.tag_max_length_gametitle);

		// The cut keeps the start of the string, so when the title is too long, the right team
		// name loses characters first.
		return trimString(teamName, maxLength);
	}
}
