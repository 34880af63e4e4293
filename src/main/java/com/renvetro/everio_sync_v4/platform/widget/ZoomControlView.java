/*
 * A remote-control view that inflates the zoom_control layout through its base class, hands
 * touches on the tele and wide buttons to the view's own touch handling, and keeps both buttons'
 * enabled state in step with the view.
 */
package com.renvetro.everio_sync_v4.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.renvetro.everio_sync_v4.R;

/**
 * ズーム(テレ/ワイド)操作View
 *
 */
public class ZoomControlView extends BaseRemoconView {
	private ImageButton teleButton;
	private ImageButton wideButton;

	public ZoomControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, R.layout.zoom_control);
	}

	public ZoomControlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ZoomControlView(Context context) {
		this(context, null);
	}

	@Override
	protected void onInit(View layout) {
		if (layout != null) {
			// 押している間ズームするため、タッチで押下/離すを通知する
			teleButton = (ImageButton)layout.findViewById(R.id.zoom_control_ibtn_zoom_tele);
			// Each lookup is null-checked, so a layout lacking one button leaves that field null
			// while the other is still wired.
			if (teleButton != null) {
				teleButton.setOnTouchListener(this);
			}

			wideButton = (ImageButton)layout.findViewById(R.id.zoom_control_ibtn_zoom_wide);
			if (wideButton != null) {
				wideButton.setOnTouchListener(this);
			}
		}
	}

	@Override
	public void setEnabled(boolean enable) {
		// The view is toggled first, then each button found in onInit.
		super.setEnabled(enable);
		if (teleButton != null) {
			teleButton.setEnabled(enable);
		}
		if (wideButton != null) {
			wideButton.setEnabled(enable);
		}
	}
}
