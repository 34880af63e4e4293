/*
 * Shows the monitor screen's status strip: recording state, GPS, battery, recording format,
 * remaining media time and connection type, plus the index and setting buttons. onInit looks up
 * the child views and sets their visibility from the connected camera's version. The public
 * setters then pass index values into the icon views. The fields stay null until onInit sets them,
 * so most setters do nothing before then.
 */
package com.renvetro.everio_sync_v4.platform.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvetro.everio_sync_v4.CameraConnection;
import com.renvetro.everio_sync_v4.CameraConnection.CONNECT_KIND;
import com.renvetro.everio_sync_v4.R;

/**
 * モニター画面のステータス表示部
 */
public class MonitorStatusView extends BaseRemoconView{
	/** ログ出力フラグ */
	private static final boolean D = false;
	/** ログ用タグ */
	private static final String TAG = "MonitorStateusView";

	private StatusIconView status;
	private LocationIconView location;
	private BatteryIconView battery;
	private FormatIconView format_icon;
	private ImageButton indexButton;
	private ImageButton settingButton;
	private Context context;
	private ImageView connect_kind_view;
	private TextView media_remains_text;
	/**
	 * Passes the monitor_status layout id to the base class; the other two constructors chain into
	 * this one.
	 */
	public MonitorStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, R.layout.monitor_status);
		this.context = context;
	}
	public MonitorStatusView(Context context) {
		this(context, null);
		this.context = context;
	}

	/**
	 * A defStyle of 0 means no default style attribute is applied.
	 */
	public MonitorStatusView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}



	public void setStatusRec() {
		if (status != null) {
			status.setIndex(StatusIconView.REC);
		}
	}
	public void setStatusPause() {
		if (status != null) {
			status.setIndex(StatusIconView.PAUSE);
		}
	}
	/**
	 * GPS有効
	 */
	public void setLocationValid() {
		if (location != null) {
			// The three GPS setters use these icon indexes: valid 1, invalid 0, off 2.
			location.setIndex(1);
		}
	}

	/**
	 * GPS無効
	 */
	public void setLocationInvalid() {
		if (location != null) {
			location.setIndex(0);
		}
	}

	/**
	 * GPSオフ
	 */
	public void setLocationOff() {
		if (location != null) {
			location.setIndex(2);
		}
	}

	/**
	 * バッテリー残量表示
	 * @param level 残量
	 */
	public void setBatteryLevel(int level) {
		if (battery != null) {
			// The level is passed through unchecked as the icon index, so the caller must keep it
			// within the battery icon's range.
			battery.setIndex(level);
		}
	}

	/**
	 * バッテリーAC表示
	 */
	public void setBatteryLevelAc() {
		if (battery != null) {
			// The AC display uses the fixed index 6 instead of a level.
			battery.setIndex(6);
		}
	}

	/**
	 * フォーマット MP4
	 */
	public void setFormatMp4() {
		if (format_icon != null) {
			format_icon.setIndex(1);
		}
	}

	/**
	 * フォーマット AVCHD
	 */
	public void setFormatAVCHD() {
		if (format_icon != null) {
			format_icon.setIndex(0);
		}
	}

	@Override
	protected void onInit(View layout) {
		if (layout != null) {
			Resources resources = getResources();

			status = (StatusIconView)layout.findViewById(R.id.monitor_status_view_status_icon);
			battery = (BatteryIconView)layout.findViewById(R.id.monitor_status_view_battery_icon);
			location = (LocationIconView)layout.findViewById(R.id.monitor_status_view_location_icon);
			// The index button, connect icon, format icon and setting button are looked up from
			// this view, not from layout.
			indexButton = (ImageButton)findViewById(R.id.monitor_status_view_index);
			connect_kind_view = (ImageView)findViewById(R.id.monitor_status_view_connect_icon);
			media_remains_text = (TextView)layout.findViewById(R.id.monitor_status_view_media_remains_text);
			if (media_remains_text != null) {
				// This placeholder, in the same bracketed form, shows until set_media_remains is
				// called.
				media_remains_text.setText("[00h00m]");
			}
			// Reads the camera version from the connection's hello info. Cameras C6B and C7B hide
			// the remaining-time text, and every other version shows it.
			int force_hide = CameraConnection.INSTANCE.getHelloInfo().getData().getCamVer();
			if(force_hide == resources.getInteger(R.integer.camera_version_C6B) ||
					force_hide == resources.getInteger(R.integer.camera_version_C7B)){
				media_remains_text.setVisibility(View.GONE);
			} else {
				media_remains_text.setVisibility(View.VISIBLE);
			}

			format_icon = (FormatIconView)findViewById(R.id.monitor_status_view_format_icon);;

			// The format icon is shown only for camera version C3Z; every other version hides it.
			int version = CameraConnection.INSTANCE.getHelloInfo().getData().getCamVer();
			if (version == resources.getInteger(R.integer.camera_version_C3Z)) {
				format_icon.setVisibility(View.VISIBLE);
			}
			else {
				format_icon.setVisibility(View.GONE);
			}

			settingButton = (ImageButton)findViewById(R.id.header_monitor_ibtn_setting);
		}
	}

	/**
	 * インデックスボタンを動画インデックス用に設定
	 */
	public void setModeRec() {
		if (indexButton != null) {
			// The tag carries the remote-control code string for video index mode; setTag(String)
			// can replace it with any other value.
			indexButton.setTag(context.getString(R.string.remocon_code_mode_video_index));
		}
	}
	public void set_media_remains(String time) {
		// Wraps the time in brackets, so "01h20m" becomes "[01h20m]".
		time = "[" + time + "]";
		media_remains_text.setText(time);
	}

	@Override
	public void setEnabled(boolean enable) {
		if (indexButton != null) {
			indexButton.setEnabled(enable);
		}
		if (settingButton != null) {
			settingButton.setEnabled(enable);
		}
	}
	public void setTag(String value){
		if (indexButton != null) {
			indexButton.setTag(value);
		}
	}
	public void setConnectIcon(CONNECT_KIND mode){
		if(connect_kind_view != null){
			// Starts from the direct icon, so a null or unlisted kind still shows it.
			int resource_id = R.drawable.icon_navi_direct;
			if(mode == CONNECT_KIND.DIRECT){
				resource_id = R.drawable.icon_navi_direct;
			} else if(mode == CONNECT_KIND.INDOOR){
				resource_id = R.drawable.icon_navi_lan;
			} else if(mode == CONNECT_KIND.OUTDOOR){
				resource_id = R.drawable.icon_navi_internet;
			}
			connect_kind_view.setImageResource(resource_id);
		}
	}
}
