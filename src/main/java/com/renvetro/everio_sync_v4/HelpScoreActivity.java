/*
 * Shows a score help page in a WebView under a titled header, and keeps watching the camera
 * connection while the screen is visible. onResume registers this activity as the callback and
 * dialog target with CameraConnection.INSTANCE and starts IgnoreSleep. Most connection callbacks
 * only log. A disconnect opens a one-button alert, and its result comes back through
 * onDialogResult, which leaves for TopScreenActivity when the button value is 1.
 */
package com.renvetro.everio_sync_v4;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.renvetro.everio_sync_v4.middle.webapi.GetMediaInfoResponse;
import com.renvetro.everio_sync_v4.middle.webapi.GetMediaTotalResponse;
import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon;
import com.renvetro.everio_sync_v4.middle.webapi.ResponseHello;
import com.renvetro.everio_sync_v4.middle.webapi.ResponseStatus;
import com.renvetro.everio_sync_v4.platform.data.DataBundle;
import com.renvetro.everio_sync_v4.platform.dialog.ButtonDialogInterface;
import com.renvetro.everio_sync_v4.platform.dialog.OneButtonAlertDialogFragment;
import com.renvetro.everio_sync_v4.platform.widget.HelpIndexHeaderView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class HelpScoreActivity extends AppCompatActivity implements CameraConnectionInterface, ButtonDialogInterface {

    private static final String TAG = "EVERIO HelpActivity";
    /**
     * With D false, every Log.d call in this class is skipped; set it to true to trace lifecycle
     * and callback order.
     */
    private static final boolean D = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (D) Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_score);

        // 簡易ヘッダにタイトルを設定
        HelpIndexHeaderView helpIndexHeaderView = findViewById(R.id.help_index_header);
        // The null check lets the layout omit the header without crashing, and the title is then
        // simply not set.
        if (helpIndexHeaderView != null) {
            String title = getResources().getString(R.string.SS269);
            helpIndexHeaderView.set_index_text(title);
        }

        // 言語コードを取得
        String locale_code;
        // Locale.getScript() needs API 21, so older devices use language plus country instead. For
        // example, zh with script Hans gives "zh-CN", zh with Hant gives "zh-TW", and en_US on API
        // 21+ gives just "en", but "en-US" below API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Objects.equals(Locale.getDefault().getScript(), "Hans")) {
                locale_code = Locale.getDefault().getLanguage() + "-CN";
            } else if (Objects.equals(Locale.getDefault().getScript(), "Hant")) {
                locale_code = Locale.getDefault().getLanguage() + "-TW";
            } else {
                locale_code = Locale.getDefault().getLanguage();
            }
        } else {
            locale_code = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        }

        WebView webView = findViewById(R.id.help_score_webview);
        if (webView != null) {
            // The page needs JavaScript. Wide viewport with overview mode scales the page to the
            // screen width, and built-in zoom lets the user enlarge it.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setBuiltInZoomControls(true);
            // The page address comes from the score_help_path string resource, so it can be
            // changed without touching code.
            webView.loadUrl(getString(R.string.score_help_path));
        }
    }

    @Override
    public void onDestroy() {
        if (D) Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        if (D) Log.d(TAG, "onResume");
        super.onResume();
        //Start camera connection monitoring.
        CameraConnection.INSTANCE.setCallBack(this, this);

        // スリープ抑止開始
        new IgnoreSleep(this).setSleep();
    }

    @Override
    public void onPause() {
        if (D) Log.d(TAG, "onPause");
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        if (D) Log.d(TAG, "onBackPressed");
        super.onBackPressed();
    }

    /**
     * Going through onBackPressed makes an on-screen back control behave exactly like the system
     * back key.
     */
    public void onClickBack(View view) {
        if (D) Log.d(TAG, "onClickBack");
        onBackPressed();
    }

    @Override
    public void onDiscoverResult(RESULT result, ArrayList<DataBundle> bundle) {
        if (D) Log.d(TAG, "onDiscoverResult");
    }

    @Override
    public void onConnectCamera(RESULT result, ResponseHello response) {
        if (D) Log.d(TAG, "onConnectCamera");
    }

    @Override
    public void onDisconnectCamera(RESULT result) {
        if (D) Log.d(TAG, "onDisconnectCamera");

        // 「切断しました」ダイアログ表示
        OneButtonAlertDialogFragment.Companion.newInstance(this, getString(R.string.SS784)).show(getSupportFragmentManager(), "TAG");
    }

    @Override
    public void onGetThumbnail(RESULT result, int type, byte[] bytes) {
        if (D) Log.d(TAG, "onGetThumbnail");
    }

    @Override
    public void onReceiveJpeg(RESULT result, byte[] jpeg_bytes) {
        if (D) Log.d(TAG, "onReceiveJpeg");
    }

    @Override
    public void onReceiveAudio(RESULT result, byte[] audio_bytes) {
        if (D) Log.d(TAG, "onReceiveAudio");
    }

    @Override
    public void onMediaTotal(RESULT result, GetMediaTotalResponse response) {
        if (D) Log.d(TAG, "onMediaTotal");
    }

    @Override
    public void onGetMediaInfo(RESULT result, GetMediaInfoResponse response) {
        if (D) Log.d(TAG, "onGetMediaInfo");
    }

    @Override
    public void onSetCamMode(RESULT result, String mode) {
        if (D) Log.d(TAG, "onSetCamMode");
    }

    @Override
    public void onSetCamCtrlLocationResult(RESULT result) {
        if (D) Log.d(TAG, "onSetCamCtrlLocationResult");
    }

    @Override
    public void onDownloadInfo(RESULT result, DownloadStatusInfo info) {
        if (D) Log.d(TAG, "onDownloadInfo");
    }

    @Override
    public void onMarkerStatus(RESULT result, String markerName) {
        if (D) Log.d(TAG, "onMarkerStatus");
    }

    @Override
    public void onCameraStatus(RESULT result, ResponseStatus response) {
        if (D) Log.d(TAG, "onCameraStatus");
    }

    @Override
    public void onStopMonitor(RESULT result) {
        if (D) Log.d(TAG, "onStopMonitor");
    }

    @Override
    public void onStartedMonitor(RESULT result, ResponseCommon response) {
        if (D) Log.d(TAG, "onStartedMonitor");
    }

    /*
     * For
     * ButtonDialogInterface
     */
    @Override
    public void onDialogResult(int button, int action, byte[] bytes) {
        if (D) Log.d(TAG, "onDialogResult");

        // Button value 1 opens TopScreenActivity and finishes this one, so back does not return to
        // the help page. Any other value leaves the screen as it is.
        if (button == 1) {
            Intent intent = new Intent(this, TopScreenActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
