/*
 * Plays short feedback animations on a fixed set of overlay views found inside a parent view. The
 * constructor looks up the views and loads one Animation per view into that view's tag.
 * registAnimation picks the view for an event type, sets its image, and stores the choice in
 * mRegistedEffectors. startAnimation then plays the stored animations on that choice. Calls must
 * go register, then start; stopAnimationAll clears the animations without touching the
 * registration.
 */
package com.renvetro.everio_sync_v4.platform.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvetro.everio_sync_v4.R;

public class TagEffector{
	/**
	 * Each constant is handled by its own case in registAnimation, which decides which overlay
	 * view is animated and which icon it shows.
	 */
	public enum EffectType{
		General,	//汎用

		GameStart,	//ゲーム開始
		GameEnd,	//ゲーム終了
		PointAdd,	//ポイント加算
		SetAdd,		//セットカウント加算

		TennisAdd,		//テニス：汎用
		TennisPoint,	//テニス：ポイント
		TennisGame,		//テニス：ゲーム
		TennisSet,		//テニス：セット
		TennisDeuce,	//テニス：デュース
		TennisAdvantage,//テニス：アドバンテージ
		TennisTiebreak,	//テニス：タイブレーク
		TennisMatchTiebreak,	//テニス：マッチタイブレーク
		TennisPlayEnd,	//テニス：試合終了

		Mark,		//マーク
		MarkGood,	//マーク：かっこいい
		MarkCheck,	//マーク：チェック
		MarkFree,	//マーク：自由
		MarkSubst,	//マーク：選手交代
		MarkGoal,	//マーク：ゴール
		MarkHomerun,//マーク：ホームラン
		MarkAce,	//マーク：Ace
		MarkWin,	//マーク：得点
		MarkFineplay,//マーク：ファインプレー
	}
	private static final boolean D = false;
	private static final String TAG = "EVERIO TagEffector";
	private ImageView	mImageEffector = null;
	private ImageView	mMarkEffector = null;
	private LinearLayout mPointEffector = null;
	/**
	 * Shows the ones digit of a PointAdd value.
	 */
	private ImageView	mPointView_P00 = null;
	/**
	 * Shows the tens digit of a PointAdd value; it is hidden when that digit is zero.
	 */
	private ImageView	mPointView_P01 = null;
	private ImageView	mDelayEffector = null;
	private ImageView	mScoreEffector = null;
	/**
	 * Views chosen by the last registAnimation call; null means startAnimation has nothing to
	 * play.
	 */
	private View[] mRegistedEffectors = null;
	/**
	 * Any id missing from parent leaves its field null, and that view gets no stored animation.
	 */
	public TagEffector(View parent) {
		mImageEffector = parent.findViewById(R.id.ImageView_ImageEffector);
		mMarkEffector = parent.findViewById(R.id.ImageView_MarkEffector);
		mPointEffector = parent.findViewById(R.id.LinearLayout_PointEffector);
		mPointView_P00 = parent.findViewById(R.id.ImageView_PointEffector_P00);
		mPointView_P01 = parent.findViewById(R.id.ImageView_PointEffector_P01);
		mDelayEffector = parent.findViewById(R.id.ImageView_DelayEffector);
		mScoreEffector = parent.findViewById(R.id.ImageView_ScoreImageEffector);

		// loadAnimation returns a new instance per call, so the three views using tag_game_popup
		// do not share one Animation object.
		setViewAnimation(mImageEffector, R.anim.tag_game_popup);
		setViewAnimation(mMarkEffector, R.anim.tag_mark_blink);
		setViewAnimation(mPointEffector, R.anim.tag_game_popup);
		setViewAnimation(mDelayEffector, R.anim.tag_mark_timer3);
		setViewAnimation(mScoreEffector, R.anim.tag_game_popup);
	}

	/**
	 * Stores the animation in the view tag, replacing any other tag object; a null view is
	 * skipped.
	 */
	private void setViewAnimation(View view, int animId) {
		if(view != null) {
			Animation animation = AnimationUtils.loadAnimation(view.getContext(), animId);
			view.setTag(animation);
		}
	}

	/**
	 * Reads each view's Animation back from its tag. The registration is not cleared, so calling
	 * this again replays the same views.
	 */
	public void startAnimation() {
		View[] views = mRegistedEffectors;
		if(views != null) {
			for(View view : views) {
				if(view == null) {
					continue;
				}
				Animation animation = (Animation)view.getTag();
				view.startAnimation(animation);
			}
		}
	}

	/**
	 * Clears all five animated views whether or not they were registered, and leaves
	 * mRegistedEffectors unchanged.
	 */
	public void stopAnimationAll() {
		if(mImageEffector != null) {
			mImageEffector.clearAnimation();
		}
		if(mMarkEffector != null) {
			mMarkEffector.clearAnimation();
		}
		if(mPointEffector != null) {
			mPointEffector.clearAnimation();
		}
		if(mDelayEffector != null) {
			mDelayEffector.clearAnimation();
		}
		if(mScoreEffector != null) {
			mScoreEffector.clearAnimation();
		}
	}

	/**
	 * The point value 0 only matters for PointAdd, where it is raised to 1.
	 */
	public void registAnimation(EffectType effectType) {
		registAnimation(effectType, 0);
	}

	/**
	 * A null type clears the registration. Every other case replaces the whole array with a single
	 * view.
	 */
	public void registAnimation(EffectType effectType, int point) {
		if(effectType == null) {
			mRegistedEffectors = null;
			return;
		}
		// Only the PointAdd case uses these two digits.
		int tens, ones;
		switch(effectType) {
			case General:
				mRegistedEffectors = new View[] {mDelayEffector};
				break;

			case GameStart:
				// Each image case sets resource 0 first and then the icon, before registering the
				// view.
				mImageEffector.setImageResource(0);
				mImageEffector.setImageResource(R.drawable.icon_feedback_gamestart);
				mRegistedEffectors = new View[] {mImageEffector};
				break;

			case GameEnd:
				mImageEffector.setImageResource(0);
				mImageEffector.setImageResource(R.drawable.icon_feedback_gameend);
				mRegistedEffectors = new View[] {mImageEffector};
				break;

			// The value is clamped to 1..99 so it fits the two digit views. For example, 0 becomes
			// 1, 123 becomes 99, and 42 gives tens 4 and ones 2.
			case PointAdd:
				if(point < 1) point = 1;
				if((99) < point) point = 99;	//2桁を超える場合は99にする
				tens = point / 10;
				ones = point % 10;
				if(mPointView_P00 != null) {
					mPointView_P00.setImageResource(0);
					mPointView_P00.setImageResource(getPointNumberResId(ones));
				}
				if(mPointView_P01 != null) {
					mPointView_P01.setImageResource(0);
					mPointView_P01.setImageResource(getPointNumberResId(tens));
					// For a value of 7 the tens digit is 0, so GONE hides that view and frees its
					// space.
					mPointView_P01.setVisibility((tens != 0) ? View.VISIBLE : View.GONE);
				}
				mRegistedEffectors = new View[] {mPointEffector};
				break;

			// The set count and tennis cases all reuse the score view, so only the icon differs
			// between them.
			case SetAdd:
				mScoreEffector.setImageResource(0);
				mScoreEffector.setImageResource(R.drawable.icon_feedback_setcount);
				mRegistedEffectors = new View[] {mScoreEffector};
				break;

			case TennisAdd:
				mScoreEffector.setImageResource(0);
				mScoreEffector.setImageResource(R.drawable.icon_feedback_point);
				mRegistedEffectors = new View[] {mScoreEffector};
				break;

			// TennisPoint shows the same icon as TennisAdd.
			case TennisPoint:
				mScoreEffector.setImageResource(0);
				mScoreEffector.setImageResource(R.drawable.icon_feedback_point);
				mRegistedEffectors = new View[] {mScoreEffector};
				break;

			case TennisGame:
				mScoreEffector.setImageResource(0);
				mScoreEffector.setImageResource(R.drawable.icon_feedback_game);
				mRegistedEffectors = new View[] {mScoreEffector};
				break;

			case TennisSet:
				mScoreEffector.setImageResource(0);
				mScoreEffector.setImageResource(R.drawable.icon_feedback_set);
				mRegistedEffectors = new View[] {mScoreEffector};
				break;

			case TennisDeuce:
				mScoreEffector.setImageResource(0);
				mScoreEffector.setImageResource(R.drawable.icon_feedback_deuce);
				mRegistedEffectors = new View[] {mScoreEffector};
				break;

			case TennisAdvantage:
				mScoreEffector.setImageResource(0);
				mScoreEffector.setImageResource(R.drawable.icon_feedback_advantage);
				mRegistedEffectors = new View[] {mScoreEffector};
				break;

			case TennisTiebreak:
				mScoreEffector.setImageResource(0);
				mScoreEffector.setImageResource(R.drawable.icon_feedback_tiebreak);
				mRegistedEffectors = new View[] {mScoreEffector};
				break;

			case TennisMatchTiebreak:
				mScoreEffector.setImageResource(0);
				mScoreEffector.setImageResource(R.drawable.icon_feedback_matchtiebreak);
				mRegistedEffectors = new View[] {mScoreEffector};
				break;

			case TennisPlayEnd:
				mScoreEffector.setImageResource(0);
				mScoreEffector.setImageResource(R.drawable.icon_feedback_gamesetandmatch);
				mRegistedEffectors = new View[] {mScoreEffector};
				break;

			// General, Mark and MarkFree do not change any image; the delay view runs its timer
			// animation with whatever it already shows.
			case Mark:
				mRegistedEffectors = new View[] {mDelayEffector};
				break;

			case MarkGood:
				mImageEffector.setImageResource(0);
				mImageEffector.setImageResource(R.drawable.icon_feedback_good);
				mRegistedEffectors = new View[] {mImageEffector};
				break;

			case MarkCheck:
				mImageEffector.setImageResource(0);
				mImageEffector.setImageResource(R.drawable.icon_feedback_check);
				mRegistedEffectors = new View[] {mImageEffector};
				break;

			case MarkFree:
				mRegistedEffectors = new View[] {mDelayEffector};
				break;

			case MarkSubst:
				mImageEffector.setImageResource(0);
				mImageEffector.setImageResource(R.drawable.icon_feedback_subst);
				mRegistedEffectors = new View[] {mImageEffector};
				break;

			case MarkGoal:
				mImageEffector.setImageResource(0);
				mImageEffector.setImageResource(R.drawable.icon_feedback_goal);
				mRegistedEffectors = new View[] {mImageEffector};
				break;

			case MarkHomerun:
				mImageEffector.setImageResource(0);
				mImageEffector.setImageResource(R.drawable.icon_feedback_homerun);
				mRegistedEffectors = new View[] {mImageEffector};
				break;

			case MarkAce:
				mImageEffector.setImageResource(0);
				mImageEffector.setImageResource(R.drawable.icon_feedback_ace);
				mRegistedEffectors = new View[] {mImageEffector};
				break;

			case MarkWin:
				mImageEffector.setImageResource(0);
				mImageEffector.setImageResource(R.drawable.icon_feedback_win);
				mRegistedEffectors = new View[] {mImageEffector};
				break;

			case MarkFineplay:
				mImageEffector.setImageResource(0);
				mImageEffector.setImageResource(R.drawable.icon_feedback_fineplay);
				mRegistedEffectors = new View[] {mImageEffector};
				break;

			// Every current constant has its own case, so this only applies to a constant added
			// without one. It clears the registration.
			default:
				mRegistedEffectors = null;
				break;


		}
	}

	/**
	 * Maps a digit from 0 to 9 to its drawable. Any other value returns 0. PointAdd only passes
	 * digits of a value clamped to 1..99, so it always gets a real drawable.
	 */
	private int getPointNumberResId(int point) {
		int resId = 0;
		switch(point) {
			case 0:resId = R.drawable.no_point0;break;
			case 1:resId = R.drawable.no_point1;break;
			case 2:resId = R.drawable.no_point2;break;
			case 3:resId = R.drawable.no_point3;break;
			case 4:resId = R.drawable.no_point4;break;
			case 5:resId = R.drawable.no_point5;break;
			case 6:resId = R.drawable.no_point6;break;
			case 7:resId = R.drawable.no_point7;break;
			case 8:resId = R.drawable.no_point8;break;
			case 9:resId = R.drawable.no_point9;break;
		}
		return resId;
	}
}
