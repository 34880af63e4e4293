/*
 * Top menu that opens the monitor, index, connect guide, demo, settings and help screens. The
 * monitor, guide and index handlers clear mIsClickable on the first tap to block repeat launches.
 * It is set back to true by any onActivityResult, by an empty permission result, or by a fresh
 * onCreate. On API 23 up to below Q, monitor and index first need write storage permission; on
 * other versions they go straight to StartingActivity. The permission result either continues to
 * the chosen screen or, when the permission is still missing, restarts this activity without
 * animation.
 */
package com.renvetro.everio_sync_v4;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renvetro.everio_sync_v4.settings.SettingsActivity;

/**
 * トップスクリーン 画面制御
 */
public class TopScreenActivity extends Activity {
	/**
	 * Tap gate shared by the monitor, guide and index handlers and reset by onActivityResult and
	 * onRequestPermissionsResult.
	 */
	private boolean mIsClickable ;

	private static final String TAG = "TopScreenActivity";

	private static final boolean D = false;

	// Storage パーミッションリクエストのインデックス
	private static final int REQUEST_EXTERNAL_STORAGE_INDEX = 101;
	private static final int REQUEST_EXTERNAL_STORAGE_INDEX_TRANSFER = 103;
	private static final int REQUEST_EXTERNAL_STORAGE_MONITOR = 105;
	private static final int REQUEST_EXTERNAL_STORAGE_INDEX_TOP = 102;

	// Storage のパーミッション
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.top_screen );

		mIsClickable = true ;
	}

	@Override
	public void onResume() {
		IgnoreSleep is = new IgnoreSleep(this);
		is.setSleep();

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back moves the whole task to the background rather than finishing, so the top screen
		// survives.
		moveTaskToBack(true);
	}

	public void onClickRemote(View v) {
		if (!mIsClickable) return ;
		mIsClickable = false ;
		// For example, SDK 28 checks the permission, while SDK 29 (Q) or SDK 22 skip the check.
		// From Q on, the comment in onClickIndex notes that storage goes through MediaStore
		// instead.
		if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {	// as onClickIndex
			// Check Access storage permission
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// mIsClickable stays false while the system dialog is open;
				// onRequestPermissionsResult decides how it is restored.
				ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE_MONITOR);
			}else{
				Intent intent = new Intent(new Intent(getApplicationContext(), StartingActivity.class));
				intent.putExtra(StartingActivity.getKEY_TO(), StartingActivity.getMONITOR());
				intent.putExtra(StartingActivity.getKEY_FROM(), StartingActivity.getTOP());
				// Request code 999 is not checked; any return to onActivityResult re-enables taps.
				startActivityForResult(intent ,999);
			}
		}else{
			// StartingActivity経由でモニター画面へ遷移する
			Intent intent = new Intent(new Intent(getApplicationContext(), StartingActivity.class));
			intent.putExtra(StartingActivity.getKEY_TO(), StartingActivity.getMONITOR());
			intent.putExtra(StartingActivity.getKEY_FROM(), StartingActivity.getTOP());
			startActivityForResult(intent ,999);
		}
	}

	public void onClickConnectGuide(View v) {
		if (!mIsClickable) return ;
		mIsClickable = false ;
		Intent intent = new Intent(new Intent(getApplicationContext(), ConnectGuideActivity.class));
		// A ConnectGuideActivity object is created here only to read its key and value through
		// instance getters; the guide itself is launched by the intent.
		ConnectGuideActivity connectGuide = new ConnectGuideActivity();
		intent.putExtra(connectGuide.getKEY_FROM(), connectGuide.getTOPGUIDE());
		startActivityForResult(intent, 999);
	}

	public void onClickIndex(View v) {
		if (!mIsClickable) return ;
		mIsClickable = false ;
		// Android 10以降の保存先はMediaStore (ストレージ権限は不要、Android 11以降は許可されない)
		if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			// Check Access storage permission
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE_INDEX);
			}else{
				Intent intent = new Intent(new Intent(getApplicationContext(), StartingActivity.class));
				intent.putExtra(StartingActivity.getKEY_TO(), StartingActivity.getINDEX());
				// The index path sends only the destination extra, with no "from" extra as the
				// monitor path sends.
				startActivityForResult(intent ,999);
			}
		}else{
			// StartingActivity経由でインデックス画面へ遷移する
			Intent intent = new Intent(new Intent(getApplicationContext(), StartingActivity.class));
			intent.putExtra( StartingActivity.getKEY_TO() , StartingActivity.getINDEX() );
			startActivityForResult(intent, 999);
		}
	}

	/**
	 * Demo, settings and help are not gated by mIsClickable, so repeated taps can start them more
	 * than once.
	 */
	public void onClickDemo(View v) {
		Intent intent = new Intent(getApplicationContext(), OutdoorConnectionActivity.class );
		// フラグの内容は「ActivityがすでにTaskの上に存在するなら、それ以降のすべてのActivityを終了してから起動する。」
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );

		startActivity(intent);
	}

	public void onClickSetting(View v) {
		Intent intent = new Intent(getApplicationContext(), SettingsActivity.class );
		startActivity(intent);
	}

	public void onClickHelp(final View v) {
		final Intent intent = new Intent( getApplicationContext() , HelpIndexActivity.class );
		// CLEAR_TOP means an existing help screen in the task is reused, and the activities above
		// it are finished.
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		startActivity( intent );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request or result code re-enables the tap gate; super is not called.
		mIsClickable = true ;
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onRequestPermissionsResult(int, java.lang.String[], int[])
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array means the permission request was interrupted, so taps are allowed
		// again and nothing else happens.
		if (grantResults.length == 0) mIsClickable = true;	// ダイアログが閉じられた

		// ストレージ アクセス権限
		if (requestCode == REQUEST_EXTERNAL_STORAGE_INDEX){
			// The permission is checked again through ContextCompat rather than by reading
			// grantResults.
			if (grantResults.length > 0){

				// Access storage permission check
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					// 画面をアニメーションなしで再起動
					Intent intent = getIntent();
					// The transitions are suppressed both before and after finish, and the same
					// intent is restarted with NO_ANIMATION. The new instance's onCreate then sets
					// mIsClickable to true.
					overridePendingTransition(0, 0);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					finish();
					overridePendingTransition(0, 0);
					startActivity(intent);
				}else{
					// Intentの実行
					Intent intent = new Intent(new Intent(getApplicationContext(), StartingActivity.class));
					// On a grant, the same StartingActivity launch as in onClickIndex is made, and
					// its result later re-enables taps.
					intent.putExtra(StartingActivity.getKEY_TO(), StartingActivity.getINDEX());
					startActivityForResult(intent ,999);
				}
			}
		}else if(requestCode == REQUEST_EXTERNAL_STORAGE_MONITOR){
			if (grantResults.length > 0){

				// Access storage permission check
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					// 画面をアニメーションなしで再起動
					Intent intent = getIntent();
					overridePendingTransition(0, 0);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					finish();
					overridePendingTransition(0, 0);
					startActivity(intent);
				}else{
					// Intentの実行
					Intent intent = new Intent(new Intent(getApplicationContext(), StartingActivity.class));
					// This branch repeats the monitor launch from onClickRemote, including the
					// "from top" extra.
					intent.putExtra(StartingActivity.getKEY_TO(), StartingActivity.getMONITOR());
					intent.putExtra(StartingActivity.getKEY_FROM(), StartingActivity.getTOP());
					startActivityForResult(intent ,999);
				}
			}
		}

	}
}
