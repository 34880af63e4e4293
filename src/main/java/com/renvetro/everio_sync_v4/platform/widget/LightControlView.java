/*
 * Light control panel built from the light_control layout. It shows an icon for the current light
 * mode and three option buttons for off, auto and on, and it highlights the button that matches
 * the mode. onInit finds the child views and starts in the off state. set_light_icon switches the
 * icon and the highlight according to the status strings "OFF", "AUTO" and "ON". The other methods
 * show or hide the area and the icon, and enable or disable the buttons. set_light_icon requires
 * that onInit has already found the icon and all three option buttons.
 */
package com.renvetro.everio_sync_v4.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renvetro.everio_sync_v4.R;

public class LightControlView extends BaseRemoconView {

	/**
	 * light_btn is used only by the visibility and enable methods; the three option buttons also
	 * receive the highlight images.
	 */
	private ImageButton light_btn, monitor_light_off_btn, monitor_light_auto_btn;

	private ImageButton monitor_light_on_btn;
	private ImageView light_icon;
	private View light_area;

	/**
	 * ON_LIGHT and OFF_LIGHT index RESOURCES_LIGHT, where 1 is the selected background and 0 is
	 * the normal one.
	 */
	public static final int ON_LIGHT = 1;
	/**
	 * AUTO has the same value as ON_LIGHT, but it is used only with RESOURCES_NOW_LIGHT, where
	 * index 1 is the auto icon.
	 */
	public static final int AUTO = 1;
	public static final int COUNT_LIGHT = 2;
	public static final int OFF_LIGHT = 0;
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public LightControlView(Context context) {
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
	public LightControlView(Context context, AttributeSet attrs) {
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
	public LightControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, R.layout.light_control);
	}

	/**
	 * ON, AUTO and OFF index RESOURCES_NOW_LIGHT (0 is off, 1 is auto, 2 is on), and COUNT is the
	 * length of that table.
	 */
	public static final int ON = 2;

	public static final int COUNT = 3;

	public static final int OFF = 0;
	private static final int[] RESOURCES_NOW_LIGHT;
	private static final int[] RESOURCES_LIGHT;
	static {
		RESOURCES_NOW_LIGHT = new int[3];
		RESOURCES_NOW_LIGHT[0] = R.drawable.icon_light_off;
		RESOURCES_NOW_LIGHT[1] = R.drawable.icon_light_auto;
		RESOURCES_NOW_LIGHT[2] = R.drawable.icon_light_on;

		RESOURCES_LIGHT = new int[2];
		RESOURCES_LIGHT[OFF_LIGHT] = R.drawable.btn_base_monitor;
		RESOURCES_LIGHT[ON_LIGHT] = R.drawable.btn_base_light_select;
	}
	@Override
	protected void onInit(View view) {
		if (view != null) {
			// The lookups go through this view's own findViewById rather than the view argument;
			// that argument is only checked for null.
			light_area = findViewById(R.id.monitor_light_area);
			light_icon = (ImageView) findViewById(R.id.monitor_light_icon);
			if (light_icon != null) {
				light_icon.setImageResource(RESOURCES_NOW_LIGHT[0]);
			}

			light_btn = (ImageButton) findViewById(R.id.monitor_light_btn);

			monitor_light_off_btn = (ImageButton) findViewById(R.id.monitor_light_off_btn);
			monitor_light_on_btn = (ImageButton) findViewById(R.id.monitor_light_on_btn);
			monitor_light_auto_btn = (ImageButton) findViewById(R.id.monitor_light_auto_btn);
			if (monitor_light_off_btn != null) {
				// The off button starts highlighted to match the off icon set above.
				monitor_light_off_btn.setImageResource(RESOURCES_LIGHT[ON_LIGHT]);
			}
		}
	}

	public void light_area_visible(){
		if (light_area != null) {
			light_area.setVisibility(View.VISIBLE);
		}
	}

	public void light_area_invisible(){
		if (light_area != null) {
			// GONE removes the area from the layout, so it takes up no space.
			light_area.setVisibility(View.GONE);
		}
	}

	public void light_icon_invisible(){
		if (light_btn != null) {
			light_btn.setVisibility(View.GONE);
		}
		if (light_icon != null) {
			light_icon.setVisibility(View.GONE);
		}
	}

	public void light_icon_visible(){
		if (light_btn != null) {
			light_btn.setVisibility(View.VISIBLE);
		}
		if (light_icon != null) {
			light_icon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns INVISIBLE when the area was never found, so callers treat a missing area as not
	 * shown.
	 */
	public int get_light_area_visible(){
		int visibility = View.INVISIBLE;
		if (light_area != null) {
			visibility = light_area.getVisibility();
		}
		return visibility;
	}

	/**
	 * The status is compared case-sensitively. For example, "AUTO" sets the icon to
	 * RESOURCES_NOW_LIGHT[1] and highlights only the auto button. A string that matches none of
	 * the three leaves every image unchanged but still reveals the icon, and a null status throws.
	 */
	public void set_light_icon(String status){
		if(status.equals("OFF")){
			light_icon.setImageResource(RESOURCES_NOW_LIGHT[OFF]);
			monitor_light_off_btn.setImageResource(RESOURCES_LIGHT[ON_LIGHT]);
			monitor_light_on_btn.setImageResource(RESOURCES_LIGHT[OFF_LIGHT]);
			monitor_light_auto_btn.setImageResource(RESOURCES_LIGHT[OFF_LIGHT]);
		}else if(status.equals("AUTO")){
			light_icon.setImageResource(RESOURCES_NOW_LIGHT[AUTO]);
			monitor_light_off_btn.setImageResource(RESOURCES_LIGHT[OFF_LIGHT]);
			monitor_light_on_btn.setImageResource(RESOURCES_LIGHT[OFF_LIGHT]);
			monitor_light_auto_btn.setImageResource(RESOURCES_LIGHT[ON_LIGHT]);
		}else if(status.equals("ON")){
			light_icon.setImageResource(RESOURCES_NOW_LIGHT[ON]);
			monitor_light_off_btn.setImageResource(RESOURCES_LIGHT[OFF_LIGHT]);
			monitor_light_on_btn.setImageResource(RESOURCES_LIGHT[ON_LIGHT]);
			monitor_light_auto_btn.setImageResource(RESOURCES_LIGHT[OFF_LIGHT]);
		}
		// Shows the icon again if light_icon_invisible hid it, so that any status update is
		// visible.
		int state = light_icon.getVisibility();
		if(View.INVISIBLE == state || View.GONE == state) {
			light_icon.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * super is not called; only the four buttons follow flag, and the icon and area are left as
	 * they are.
	 */
	@Override
	public void setEnabled(boolean flag) {
		if (light_btn != null) {
			light_btn.setEnabled(flag);
		}
		if (monitor_light_off_btn != null) {
			monitor_light_off_btn.setEnabled(flag);
		}
		if (monitor_light_on_btn != null) {
			monitor_light_on_btn.setEnabled(flag);
		}
		if (monitor_light_auto_btn != null) {
			monitor_light_auto_btn.setEnabled(flag);
		}
	}
}
