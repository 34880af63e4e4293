/*
 * Lets the user choose how many point buttons to set up, from one to four, and opens
 * TagSettingPointActivity with that count. onClick maps the tapped button's id to the count and
 * starts the next screen for a result. Like the other settings screens, it registers again for
 * camera callbacks on every resume and shows an alert when the camera disconnects. Dialog result 1
 * sends the user to the top screen.
 */
package com.renvetro.everio_sync_v4.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.renvetro.everio_sync_v4.CameraConnection;
import com.renvetro.everio_sync_v4.CameraConnectionInterface;
import com.renvetro.everio_sync_v4.DownloadStatusInfo;
import com.renvetro.everio_sync_v4.IgnoreSleep;
import com.renvetro.everio_sync_v4.R;
import com.renvetro.everio_sync_v4.TopScreenActivity;
import com.renvetro.everio_sync_v4.middle.webapi.GetMediaInfoResponse;
import com.renvetro.everio_sync_v4.middle.webapi.GetMediaTotalResponse;
import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon;
import com.renvetro.everio_sync_v4.middle.webapi.ResponseHello;
import com.renvetro.everio_sync_v4.middle.webapi.ResponseStatus;
import com.renvetro.everio_sync_v4.platform.data.DataBundle;
import com.renvetro.everio_sync_v4.platform.dialog.ButtonDialogInterface;
import com.renvetro.everio_sync_v4.platform.dialog.OneButtonAlertDialogFragment;

import java.util.ArrayList;

public class TagSettingPointTypeActivity extends AppCompatActivity implements
        CameraConnectionInterface, ButtonDialogInterface {

    private static final String TAG = "TagSettingPointTypeA";
    private static final boolean D = false;

    /**
     * Request code used when starting the point-setting screen.
     */
    private static final int REQCODE_SUBMENU = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.tag_pointtype);

        setTitle(R.string.SS312);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Registers again on every resume, so callbacks come back here after
        // TagSettingPointActivity, which registers itself, closes.
        CameraConnection.INSTANCE.setCallBack(this, this);
        new IgnoreSleep(this).setSleep();
    }

    public void onClick(View v) {

        // Stays 0 for any other view id, so an unknown view starts nothing.
        int numOfButtons = 0;
        switch (v.getId()) {

            case R.id.Button_Nob01:
                numOfButtons = 1;
                break;

            case R.id.Button_Nob02:
                numOfButtons = 2;
                break;

            case R.id.Button_Nob03:
                numOfButtons = 3;
                break;

            case R.id.Button_Nob04:
                numOfButtons = 4;
                break;
        }
        if (numOfButtons != 0) {

            Intent intent = new Intent(TagSettingPointTypeActivity.this, TagSettingPointActivity.class);
            // The count is passed under TagSettingPointActivity's key, and that screen still
            // clamps it to the range 1 to 4.
            intent.putExtra(TagSettingPointActivity.EXTRAKEY_NUMOFBUTTONS, numOfButtons);
            startActivityForResult(intent, REQCODE_SUBMENU);
        }
    }

    /**
     * These camera callbacks are empty; only a disconnect shows anything on this screen.
     */
    @Override
    public void onDiscoverResult(CameraConnectionInterface.RESULT result, ArrayList<DataBundle> data) {

    }

    @Override
    public void onConnectCamera(CameraConnectionInterface.RESULT result, ResponseHello hello) {

    }

    @Override
    public void onCameraStatus(CameraConnectionInterface.RESULT result, ResponseStatus status) {

    }

    @Override
    public void onReceiveAudio(RESULT result, byte[] audioData) {

    }

    @Override
    public void onReceiveJpeg(RESULT result, byte[] byteArray) {

    }

    @Override
    public void onSetCamCtrlLocationResult(RESULT result) {

    }

    @Override
    public void onSetCamMode(CameraConnectionInterface.RESULT result, String status) {

    }

    @Override
    public void onDisconnectCamera(CameraConnectionInterface.RESULT result) {

        // Shows a one-button alert with a fixed message.
        OneButtonAlertDialogFragment.Companion.newInstance(this, getString(R.string.SS784)).show(getSupportFragmentManager(), "TAG");
    }

    @Override
    public void onMarkerStatus(RESULT result, String status) {

    }

    @Override
    public void onGetThumbnail(CameraConnectionInterface.RESULT result, int index, byte[] data) {

    }

    @Override
    public void onGetMediaInfo(CameraConnectionInterface.RESULT result, GetMediaInfoResponse mediaInfo) {

    }

    @Override
    public void onDialogResult(int from, int result, byte[] data) {

        // Only source 1 is handled: it opens the top screen and finishes this one, and other
        // sources are ignored.
        switch (from) {

            case 1:
                // Return to the top screen
                Intent intent = new Intent(this, TopScreenActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onDownloadInfo(CameraConnectionInterface.RESULT result, DownloadStatusInfo statusInfo) {

    }

    @Override
    public void onStartedMonitor(CameraConnectionInterface.RESULT result, ResponseCommon res) {

    }

    @Override
    public void onStopMonitor(CameraConnectionInterface.RESULT result) {

    }

    @Override
    public void onMediaTotal(CameraConnectionInterface.RESULT result, GetMediaTotalResponse res) {

    }
}
