/*
 * Hosts a TagScoreBoardView and keeps its recording icon, battery display and remaining-media text
 * in step with the camera status. onResume applies the keep-screen-on preference, registers this
 * screen as the connection callback, resumes the view and pushes the last known status. Later
 * status callbacks reach the same updateStatus on the UI thread. Lifecycle calls and activity
 * results are forwarded to the view, and on destroy the view is dropped and its drawables and
 * backgrounds are detached recursively. A disconnect raises an alert, and dialog request code 1
 * returns to the top screen.
 */
package com.renvetro.everio_sync_v4;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.renvetro.everio_sync_v4.middle.webapi.GetMediaInfoResponse;
import com.renvetro.everio_sync_v4.middle.webapi.GetMediaTotalResponse;
import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon;
import com.renvetro.everio_sync_v4.middle.webapi.ResponseHello;
import com.renvetro.everio_sync_v4.middle.webapi.ResponseStatus;
import com.renvetro.everio_sync_v4.platform.data.DataBundle;
import com.renvetro.everio_sync_v4.platform.dialog.ButtonDialogInterface;
import com.renvetro.everio_sync_v4.platform.dialog.OneButtonAlertDialogFragment;
import com.renvetro.everio_sync_v4.platform.widget.TagScoreBoardView;

import java.util.ArrayList;

/**
 * TagScoreBoard　画面制御
 */
public class TagScoreBoardActivity extends AppCompatActivity implements CameraConnectionInterface, ButtonDialogInterface {

	// ===== Constant definition. =====
	// ===== Debug switch =====
	private static final boolean D = false;
	// ===== Debug tag name =====
	private static final String TAG = "EVERIO TagScoreBoard";

	// ===== Variables definition. =====

	// ViewElements
	public TagScoreBoardView mScoreBoard;

	// ===== Methods definition. =====

	/* (非Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		CameraConnection.INSTANCE.getConnectInfo();
		setContentView(R.layout.tag_scoreboardactivity);
		mScoreBoard = findViewById(R.id.TagScoreBoardView_Main);

		// Called right after the view is found and before it is resumed.
		mScoreBoard.setHttpClientString();
		Intent intent = getIntent();
		intent.getBooleanExtra("demo", false);
	}

	/**
	 * スリープ無効化設定の値を取得する
	 * @param mContext コンテキスト
	 * @return スリープ無効化が設定されていない場合 FALSE
	 */
	private Boolean getSleepPrefsValue(Context mContext) {
		// An unset preference reads as false, so by default the keep-screen-on flag is cleared.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		return sp.getBoolean(mContext.getString(R.string.KEY_PREF_IGNORE_SLEEP), false);
	}

	/* (非Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		// The flag is added or cleared on every resume, so a preference changed elsewhere takes
		// effect when the user returns.
		if(getSleepPrefsValue(this)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Registered before super.onResume so status and disconnect events are routed here while
		// the screen is visible.
		CameraConnection.INSTANCE.setCallBack(this,this);
		super.onResume();

		if(mScoreBoard != null) {
			mScoreBoard.onResume();
			// Shows the cached status at once instead of waiting for the next callback;
			// updateStatus ignores a null status.
			updateStatus(CameraConnection.INSTANCE.getCurrentCameraStatus());
		}
		IgnoreSleep is = new IgnoreSleep(this);
		is.setSleep();
	}

	/* (非Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mScoreBoard != null)
		{
			mScoreBoard.onPause();
		}
	}

	/* (非Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		if (mScoreBoard != null)
		{
			mScoreBoard.onDestroy();
		}
		// Clearing the field makes the null checks in updateStatus skip the view if a status
		// update is still queued on the UI thread after destroy.
		mScoreBoard = null;
		super.onDestroy();
		// The view is looked up again after super.onDestroy, and the null check skips the release
		// when it cannot be found.
		if (findViewById(R.id.TagScoreBoardView_Main) != null)
		{
			releaseViewResource(findViewById(R.id.TagScoreBoardView_Main));
		}
		System.gc();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(!hasFocus && isFinishing()) {
			releaseViewResource(findViewById(R.id.TagScoreBoardView_Main));
		}
	}

    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState) {
        // Stores a "CLOSED" flag and the connection info as a Serializable. Nothing in this class
        // reads these keys back.
        savedInstanceState.putBoolean("CLOSED", true);
        savedInstanceState.putSerializable("CONNECTION", CameraConnection.INSTANCE.getConnectInfo());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mScoreBoard != null) {
			// Only the request and result codes are passed on; the returned intent is not.
			mScoreBoard.onActivityResult(requestCode, resultCode);
		}
	}

	/* (非Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 * 戻るキーで画面を閉じる
	 */
	@Override
	public boolean onKeyDown( int keyCode , KeyEvent event ) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}

		finish();
		// This screen exits to the right, whereas the tag mark screen exits to the left.
		overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_right);//右へスライドアウトする
		return true;
	}
	/**
	 * 各Viewのリソース開放を行う
	 * 画像、プログレス、つまみ、背景のDrawableを外し、背景DrawableのCallBackにnullを設定する
	 */
	public static void releaseViewResource(View view) {
		// ImageViewの場合画像を外す
		if(view instanceof ImageButton) {
			((ImageButton)view).setImageDrawable(null);
		}
		else if(view instanceof ImageView) {
			((ImageView)view).setImageDrawable(null);
		}
		if(view instanceof SeekBar) {
			((SeekBar)view).setProgressDrawable(null);
			((SeekBar)view).setThumb(null);
		}
		if(view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// Unlike the tag mark screen's helper, this one also removes the background drawable after
		// clearing its callback.
		view.setBackground(null);
		// ViewGroupまで噛んでいる場合、再帰処理で内部のViewを開放
		if(view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for(int i = 0, size = vg.getChildCount(); i < size; i++) {
				releaseViewResource(vg.getChildAt(i));
			}
		}
	}


	/**
	 * コネクト切断時に呼ばれる
	 * @param result リクエスト結果
	 */
	@Override
	public void onDisconnectCamera(RESULT result) {
		OneButtonAlertDialogFragment.Companion.newInstance(this,getString(R.string.SS784)).show(getSupportFragmentManager(), "TAG");
	}

	/**
	 * ダイアログ押下後に呼ばれる
	 * @param requestCode 呼び出し元判定用
	 * @param dialogResult ボタン判定
	 * @param data 付加データ
	 */
	@Override
	public void onDialogResult(int requestCode, int dialogResult, byte[] data) {

		// トップ画面へ遷移
		if(requestCode == 1) {
			Intent intent = new Intent(this, TopScreenActivity.class);//スクリーンへ戻る
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Status may arrive off the UI thread, so the update is posted with runOnUiThread; the status
	 * is captured as a final local for the Runnable.
	 */
	@Override
	public void onCameraStatus(@NonNull CameraConnectionInterface.RESULT result, @Nullable final ResponseStatus responseStatus) {
		// UIスレッドで表示を更新する
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateStatus(responseStatus);
			}
		});
	}

	private void updateStatus(final ResponseStatus responseStatus) {
		// A null status changes nothing, and each view access is guarded because mScoreBoard
		// becomes null in onDestroy.
		if (responseStatus != null) {
			if (mScoreBoard != null) {
				// The recording icon is on only when camMotion equals "Recording" exactly, with
				// matching case.
				mScoreBoard.setRecIcon(responseStatus.getData().getCamMotion().equals("Recording"));
			}

			// For the C3Z camera version, external power is read from powerType equal to "AC";
			// other versions use the boolean acExist. On external power the level is passed as 0
			// with the flag true, otherwise the reported battery level is passed with false.
			if(CameraConnection.INSTANCE.getHelloInfo().getData().getCamVer() == getResources().getInteger(R.integer.camera_version_C3Z)) {
				// C3Z 外部電源、内部バッテリー処理判定
				if (responseStatus.getData().getPowerType().equals("AC")) {
					if (mScoreBoard != null) {
						mScoreBoard.setBatteryLevel(true, 0);
					}
				} else {
					int batLevel = responseStatus.getData().getBatteryLevel();
					if (mScoreBoard != null) {
						mScoreBoard.setBatteryLevel(false, batLevel);
					}
				}
			}
			else {
				if (responseStatus.getData().getAcExist()) {
					if (mScoreBoard != null) {
						mScoreBoard.setBatteryLevel(true, 0);
					}
				} else {
					int batLevel = responseStatus.getData().getBatteryLevel();
					if (mScoreBoard != null) {
						mScoreBoard.setBatteryLevel(false, batLevel);
					}
				}
			}
			// The remaining-media value is passed to the view as the camera's string, without
			// parsing.
			String mediaRemains = responseStatus.getData().getMediaRemains();

			if (mScoreBoard != null) {
				mScoreBoard.setMediaRemaining(mediaRemains);

			}
		}
	}

	/**
	 * These callbacks are empty; this screen reacts only to status and disconnect events.
	 */
	@Override
	public void onConnectCamera(@NonNull RESULT result, @Nullable ResponseHello responseHello) {

	}

	@Override
	public void onDiscoverResult(@NonNull RESULT result, @Nullable ArrayList<DataBundle> cameraStatusArrayList) {

	}

	@Override
	public void onStartedMonitor(@NonNull RESULT result, @Nullable ResponseCommon responseCommon) {

	}

	@Override
	public void onStopMonitor(@NonNull RESULT result) {

	}

	@Override
	public void onReceiveJpeg(@NonNull RESULT result, @Nullable byte[] dataByte) {

	}

	@Override
	public void onReceiveAudio(@NonNull RESULT result, @Nullable byte[] dataByte) {

	}

	@Override
	public void onMediaTotal(@NonNull RESULT result, @Nullable GetMediaTotalResponse getMediaTotalResponse) {

	}

	@Override
	public void onGetMediaInfo(@NonNull RESULT result, @Nullable GetMediaInfoResponse getMediaInfoListResponse) {

	}

	@Override
	public void onGetThumbnail(@NonNull RESULT result, int status, @Nullable byte[] dataByte) {

	}

	@Override
	public void onDownloadInfo(@NonNull RESULT result, @Nullable DownloadStatusInfo downloadStatusInfo) {

	}

	@Override
	public void onMarkerStatus(@NonNull RESULT result, @Nullable String status) {

	}

	@Override
	public void onSetCamCtrlLocationResult(@NonNull RESULT result) {

	}

	@Override
	public void onSetCamMode(@NonNull RESULT result, @NonNull String status) {

	}
}
