/*
 * Recording remote-control bar. onInit, given the inflated rec_control layout, routes the start,
 * stop and snapshot buttons to this view's onClick. After the base class handles a click, a tag
 * equal to the snapshot code string shows a top-left SNAPSHOT toast. toastFlag blocks another
 * toast until the handler cancels this one 2000 ms later.
 */
package com.renvetro.everio_sync_v4.platform.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.renvetro.everio_sync_v4.R;

public class MonitorRecControlView extends BaseRemoconView {
	private ImageButton recStartButton;
	private ImageButton recStopButton;
	private ImageButton snapShotButton;
	private Toast toast;
	private boolean toastFlag;
	/**
	 * Created on the constructing thread, so the delayed cancel runs on that thread's looper.
	 */
	private final Handler handler = new Handler();
	private String snapshot = null;
	public MonitorRecControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, R.layout.rec_control);
		snapshot = context.getString(R.string.remocon_code_snapshot);
		// Duration 0 is the value of Toast.LENGTH_SHORT; the timed cancel also ends the toast.
		toast = Toast.makeText(context, "SNAPSHOT", 0);
		toast.setGravity(Gravity.LEFT | Gravity.TOP, 0, 0);
		toastFlag = false;
	}

	public MonitorRecControlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MonitorRecControlView(Context context) {
		this(context, null);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v != null) {
			Object object = v.getTag();
			String tag = null;
			if (object instanceof String) {
				tag = (String) object;
			}
			if (tag != null) {
				// A snapshot click while the toast is showing still reaches the base class but
				// shows no new toast.
				if (tag.equals(snapshot) && !toastFlag) {
					toastFlag = true;
					toast.show();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							toast.cancel();
							toastFlag = false;
						}
					}, 2000);
				}
			}
		}
	}

	@Override
	protected void onInit(View layout) {
		if (layout != null) {
			recStartButton = (ImageButton)layout.findViewById(R.id.rec_control_ibtn_rec_start);
			if (recStartButton != null) {
				recStartButton.setOnClickListener(this);
			}

			recStopButton = (ImageButton)layout.findViewById(R.id.rec_control_ibtn_rec_stop);
			if (recStopButton != null) {
				recStopButton.setOnClickListener(this);
			}

			snapShotButton = (ImageButton)layout.findViewById(R.id.rec_control_ibtn_snapshot);
			if (snapShotButton != null) {
				snapShotButton.setOnClickListener(this);
			}
		}
	}

	@Override
	public void setEnabled(boolean enable) {
		if (recStartButton != null) {
			recStartButton.setEnabled(enable);
		}
		if (recStopButton != null) {
			recStopButton.setEnabled(enable);
		}
		if (snapShotButton != null) {
			snapShotButton.setEnabled(enable);
		}
	}
}
