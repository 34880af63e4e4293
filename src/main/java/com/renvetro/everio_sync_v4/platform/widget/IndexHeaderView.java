/*
 * Header bar built from the index_header layout through BaseRemoconView. When onInit receives a
 * non-null view, it looks up the monitor button, the setting button and the camera name text, and
 * the other methods act only on those references. Each of these methods checks its reference for
 * null, so a call made before onInit, or against a layout that lacks an id, does nothing.
 * setEnabled and setTag are redirected to child views rather than the header itself.
 */
package com.renvetro.everio_sync_v4.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvetro.everio_sync_v4.R;

public class IndexHeaderView extends BaseRemoconView {

	private ImageButton settingButton;
	private ImageView monitorButton;
	private TextView camera_name_view;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public IndexHeaderView(Context context) {
		this(context, null);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            属性
	 */
	public IndexHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            属性
	 * @param defStyle
	 *            スタイル
	 */
	public IndexHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, R.layout.index_header);
	}

	@Override
	protected void onInit(View view) {
		// A null view leaves all three fields null, which turns every later method into a no-op.
		if (view != null) {
			monitorButton = (ImageView) view.findViewById(R.id.header_index_ibtn_monitor);

			settingButton = (ImageButton) view.findViewById(R.id.header_index_ibtn_setting);

			camera_name_view = (TextView) view.findViewById(R.id.index_view_camera_name);
		}
	}

	/**
	 * ヘッダ内のボタンの有効・無効を設定します。
	 * 
	 * @param flag 有効にする場合true
	 * @see android.view.View#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean flag) {
		// super is not called, so the header's own enabled state never changes; only the monitor
		// and setting buttons follow flag.
		if (monitorButton != null) {
			monitorButton.setEnabled(flag);
		}
		if (settingButton != null) {
			settingButton.setEnabled(flag);
		}
	}

	public void set_camera_name(String view_name){
		if (camera_name_view != null) {
			camera_name_view.setText(view_name);
		}

	}

	/**
	 * This overloads View.setTag(Object) rather than overriding it: a call with a String argument
	 * resolves here at compile time and tags the monitor button, while a call with any other type
	 * still tags this view.
	 */
	public void setTag(String monitor){
		if (monitorButton != null) {
			monitorButton.setTag(monitor);
		}
	}
}
