/*
 * Hosts a TagMarkView and forwards resume, pause and destroy to it, each guarded by a null check
 * in case the layout lacks the view. On destroy, and when the window loses focus while finishing,
 * it walks the view tree from that view and detaches image, progress and thumb drawables and
 * background callbacks. The back key closes the screen with a custom exit animation.
 */
package com.renvetro.everio_sync_v4;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.renvetro.everio_sync_v4.platform.widget.TagMarkView;

public class TagMarkActivity extends AppCompatActivity{
	// ===== Constant definition. =====
	// ===== Debug switch =====
	private static final boolean D = false;
	// ===== Debug tag name =====
	private static final String TAG = "EVERIO TagMarkActivity";

	// ===== Variables definition. =====

	private TagMarkView mMark;

	// ===== Methods definition. =====

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_markactivity);
		mMark = findViewById(R.id.TagMarkView_Main);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mMark != null)
		{
			mMark.onResume();
		}

		IgnoreSleep is = new IgnoreSleep(this);
		is.setSleep();
	}
	@Override
	public void onPause() {
		super.onPause();
		if (mMark != null)
		{
			mMark.onPause();
		}
	}

	@Override
	public void onDestroy(){
		// The view's own onDestroy runs before super.onDestroy, and the drawable release follows,
		// ending with a garbage collection request.
		if (mMark != null)
		{
			mMark.onDestroy();
		}
		super.onDestroy();

		releaseViewResource(findViewById(R.id.TagMarkView_Main));
		System.gc();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Losing focus alone, for example to a dialog, keeps the images; they are released early
		// only when the activity is finishing.
		if(!hasFocus && isFinishing()) {
			releaseViewResource(findViewById(R.id.TagMarkView_Main));
		}
	}

	@Override
	public boolean onKeyDown( int keyCode , KeyEvent event ) {
		// Keys other than back are reported as not handled, and the superclass key handling is not
		// called for them.
		if( keyCode != KeyEvent.KEYCODE_BACK ) {
			return false;
		}
		this.finish();
		// The transition must be set right after finish for it to apply to this exit.
		overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_left);//左へスライドアウトする
		return true;
	}

	/**
	 * 各Viewのリソース開放を行う
	 * 画像、プログレス、つまみのDrawableを外し、背景DrawableのCallBackにnullを設定する
	 */
	public static void releaseViewResource(View view) {
		// ImageViewの場合画像を外す
		if(view instanceof ImageButton) {
			((ImageButton)view).setImageDrawable(null);
		}
		else if(view instanceof ImageView) {
			((ImageView)view).setImageDrawable(null);
		}
		// A SeekBar is checked separately from ImageView, since its progress and thumb drawables
		// are cleared through their own setters.
		if(view instanceof SeekBar) {
			((SeekBar)view).setProgressDrawable(null);
			((SeekBar)view).setThumb(null);
		}
		// Only the background's callback is cleared here; the background drawable itself stays
		// attached.
		if(view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// ViewGroupまで噛んでいる場合、再帰処理で内部のViewを開放
		if(view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			// The child count is read once, and each child is released depth-first by recursion,
			// so nested groups are cleared at every level.
			for(int i = 0, size = vg.getChildCount(); i < size; i++) {
				releaseViewResource(vg.getChildAt(i));
			}
		}
	}


}
