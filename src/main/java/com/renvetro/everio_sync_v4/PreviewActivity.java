/*
 * Shows one media item, named by a content URI string in the launching intent, as a thumbnail and
 * lets the user open or share it with another app. onCreate reads the extras, shows the view and
 * share buttons only when the item count is 1 or less, and parses the URI. onResume registers this
 * screen as the camera connection callback and loads the thumbnail bitmap for that URI. A camera
 * disconnect raises a one-button alert, and a dialog result with request code 1 returns to the top
 * screen; the other connection callbacks are empty.
 */
package com.renvetro.everio_sync_v4;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.renvetro.everio_sync_v4.middle.webapi.GetMediaInfoResponse;
import com.renvetro.everio_sync_v4.middle.webapi.GetMediaTotalResponse;
import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon;
import com.renvetro.everio_sync_v4.middle.webapi.ResponseHello;
import com.renvetro.everio_sync_v4.middle.webapi.ResponseStatus;
import com.renvetro.everio_sync_v4.platform.data.DataBundle;
import com.renvetro.everio_sync_v4.platform.dialog.ButtonDialogInterface;
import com.renvetro.everio_sync_v4.platform.dialog.OneButtonAlertDialogFragment;
import com.renvetro.everio_sync_v4.platform.media.MediaThumbnail;

import java.util.ArrayList;

public class PreviewActivity extends AppCompatActivity implements CameraConnectionInterface, ButtonDialogInterface {

	// ===== Constant definition. =====
	// ===== Debug switch =====
	private static final boolean D = false;
	// ===== Debug tag name =====
	private static final String TAG = "EVERIO PreviewActivity";

	/**
	 * Every extra key is this class's full name with a suffix appended directly, with no
	 * separator, so the keys do not clash with other screens' extras.
	 */
	public static final String BASE = PreviewActivity.class.getName();
	public static final String	KEY_DATE	= BASE + "key_date";
	public static final String KEY_URI = BASE + "key_uri";

	/**
	 * Read with a default of 0, so a missing count is treated like a single item and the view and
	 * share buttons stay visible.
	 */
	public static final String KEY_MULTI_NUM = BASE + "key_multi_num";

	// ===== Variables definition. =====
	private ImageView imageView;
	/**
	 * thumbnail, contentResolver and uri are set in onCreate and then used by onResume and both
	 * click handlers, so they rely on onCreate having run first.
	 */
	private MediaThumbnail thumbnail;
	private ContentResolver contentResolver;
	private Uri uri;

	// ===== Methods definition. =====

	/**
	 * コネクト切断時に呼ばれる
	 * @param result リクエスト結果
	 */
	@Override
	public void onDisconnectCamera(RESULT result) {
		// The alert is shown with the fragment tag "TAG"; the button press comes back through
		// onDialogResult.
		OneButtonAlertDialogFragment.Companion.newInstance(this,getString(R.string.SS784)).show(getSupportFragmentManager(), "TAG");
	}

	@Override
	public void onDialogResult(int requestCode, int dialogResult, byte[] data) {

		// トップ画面へ遷移
		if(requestCode == 1) {
			// Only request code 1 leads back; other codes are ignored. The top screen is started
			// before finish so this screen leaves the back stack.
			Intent intent = new Intent(this, TopScreenActivity.class);//スクリーンへ戻る
			startActivity(intent);
			finish();
		}

	}

	@Override
	public void onCreate( Bundle icicle ) {
		super.onCreate( icicle );
		setContentView( R.layout.preview );

		imageView = (ImageView)findViewById( R.id.preview_image );
		Intent intent = getIntent();
		intent.getStringExtra( KEY_DATE );

		// For example, a count of 3 hides both buttons, while a count of 1 or 0 shows them.
		// INVISIBLE keeps their layout space, and the null check covers a layout without these
		// buttons.
		int totalNum = intent.getIntExtra( KEY_MULTI_NUM, 0 );
		if( totalNum > 1 ) {
			Button btn_view = (Button)findViewById( R.id.preview_btn_view );
			Button btn_share = (Button)findViewById( R.id.preview_btn_share );
			if( btn_view != null && btn_share != null ) {
				btn_view.setVisibility( View.INVISIBLE );
				btn_share.setVisibility( View.INVISIBLE );
			}
		}
		else {
			Button btn_view = (Button)findViewById( R.id.preview_btn_view );
			Button btn_share = (Button)findViewById( R.id.preview_btn_share );
			if( btn_view != null && btn_share != null ) {
				btn_view.setVisibility( View.VISIBLE );
				btn_share.setVisibility( View.VISIBLE );
			}
		}

		thumbnail = new MediaThumbnail( getApplicationContext() );
		contentResolver = getContentResolver();
		// The URI is parsed once here and shared by the thumbnail load, the view intent and the
		// share intent.
		uri = Uri.parse(getIntent().getStringExtra( KEY_URI ));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// The callback is registered before super.onResume, so connection events, such as a
		// disconnect, reach this screen while it is in front.
		CameraConnection.INSTANCE.setCallBack(this,this);
		super.onResume();

		// The bitmap is fetched again on every resume rather than kept from onCreate.
		imageView.setImageBitmap( thumbnail.get( uri ) );

		IgnoreSleep is = new IgnoreSleep(this);
		is.setSleep();
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public void onClickOk(View v) {
		finish();
	}

	public void onClickView(View v) {
		// インテントを生成
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		// ACTION_VIEW is sent with the URI and no explicit type. If no app can handle it, the
		// ActivityNotFoundException is caught and the SS55 alert is shown instead.
		try {
			startActivity(intent);
		}
		catch(ActivityNotFoundException e) {
			OneButtonAlertDialogFragment.Companion.newInstance(this,getString(R.string.SS55)).show(getSupportFragmentManager(), "TAG");
		}
	}

	public void onClickShare(View v) {
		// インテントを生成
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The MIME type comes from the content resolver so receiving apps can match on it.
		// EXTRA_STREAM carries the URI itself, and a missing handler again ends in the SS55 alert.
		intent.setType( contentResolver.getType(uri) );
		intent.putExtra(Intent.EXTRA_STREAM, uri);

		try {
			startActivity(intent);
		}
		catch(ActivityNotFoundException e) {
			OneButtonAlertDialogFragment.Companion.newInstance(this,getString(R.string.SS55)).show(getSupportFragmentManager(), "TAG");
		}
	}

	/**
	 * These callbacks are empty; this screen reacts only to disconnects.
	 */
	@Override
	public void onConnectCamera(@NonNull RESULT result, ResponseHello hello) {

	}

	@Override
	public void onDiscoverResult(@NonNull CameraConnectionInterface.RESULT result, ArrayList<DataBundle> cameraStatusArrayList) {

	}

	@Override
	public void onStartedMonitor(@NonNull CameraConnectionInterface.RESULT result, ResponseCommon responseCommon) {

	}

	@Override
	public void onStopMonitor(@NonNull CameraConnectionInterface.RESULT result) {

	}

	@Override
	public void onReceiveJpeg(@NonNull CameraConnectionInterface.RESULT result, byte[] dataByte) {

	}

	@Override
	public void onReceiveAudio(@NonNull CameraConnectionInterface.RESULT result, byte[] dataByte) {

	}

	@Override
	public void onCameraStatus(@NonNull CameraConnectionInterface.RESULT result, ResponseStatus responseStatus) {

	}

	@Override
	public void onMediaTotal(@NonNull CameraConnectionInterface.RESULT result, GetMediaTotalResponse getMediaTotalResponse) {

	}

	@Override
	public void onGetMediaInfo(@NonNull CameraConnectionInterface.RESULT result, GetMediaInfoResponse getMediaInfoListResponse) {

	}

	@Override
	public void onGetThumbnail(@NonNull CameraConnectionInterface.RESULT result, int requestNum, byte[] dataByte) {

	}

	@Override
	public void onDownloadInfo(@NonNull CameraConnectionInterface.RESULT result, DownloadStatusInfo downloadStatusInfo) {

	}

	@Override
	public void onMarkerStatus(@NonNull CameraConnectionInterface.RESULT result, String status) {

	}

	@Override
	public void onSetCamCtrlLocationResult(@NonNull CameraConnectionInterface.RESULT result) {

	}

	@Override
	public void onSetCamMode(@NonNull CameraConnectionInterface.RESULT result, String mode) {

	}

}
