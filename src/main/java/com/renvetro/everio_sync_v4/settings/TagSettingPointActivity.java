/*
 * Edits how many point buttons there are and the point value of each, then saves them through
 * TagPreferenceManager. onCreate clamps the requested button count and seeds TagPointButtonsView
 * with either the saved points or the defaults 1 to 4. Tapping a button stores it in
 * mDlg_PbPressed and opens an edit dialog whose OK writes a clamped value back to that button
 * only. onClick_Ok then saves the count and the points of the existing buttons, returns RESULT_OK
 * and closes. A camera disconnect raises an alert, and dialog result 1 returns to the top screen.
 */
package com.renvetro.everio_sync_v4.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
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
import com.renvetro.everio_sync_v4.platform.dialog.AlertDialogFragment;
import com.renvetro.everio_sync_v4.platform.dialog.ButtonDialogInterface;
import com.renvetro.everio_sync_v4.platform.dialog.OneButtonAlertDialogFragment;
import com.renvetro.everio_sync_v4.platform.preference.TagPreferenceManager;
import com.renvetro.everio_sync_v4.platform.widget.TagPointButton;
import com.renvetro.everio_sync_v4.platform.widget.TagPointButtonsView;

import java.util.ArrayList;

public class TagSettingPointActivity extends AppCompatActivity implements
        CameraConnectionInterface, ButtonDialogInterface, TagPointButtonsView.OnPointButtonClickListener {

    private static final String TAG = "TagSettingPointA";
    private static final boolean D = false;

    private TagPointButtonsView mPvPoints;
    /**
     * The button whose point the open dialog edits; it is set in onPointButtonClick before the
     * dialog is built and read by the dialog's OK listener.
     */
    private TagPointButton mDlg_PbPressed;
    /**
     * Created again for each dialog by createDialogPoint; prepareDialogPoint and the OK listener
     * both work on the current one.
     */
    private EditText mDlg_EtPoint;

    private interface DialogId {

        int POINT = 0;
    }
    /**
     * Intent key for the button count; TagSettingPointTypeActivity puts a value from 1 to 4 here.
     */
    public static final String EXTRAKEY_NUMOFBUTTONS = "TagSettingPointActivity.NumOfButtons";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.tag_pointbuttonssetting);

        setTitle(R.string.SS312);

        // Number of buttons, clamped to 1..4
        Intent intent = getIntent();
        // A missing extra gives 4; a value of 0 becomes 1 and a value of 7 becomes 4.
        int numOfButtons = intent.getIntExtra(EXTRAKEY_NUMOFBUTTONS, 4);
        numOfButtons = (numOfButtons < 1) ? 1 : numOfButtons;
        numOfButtons = (4 < numOfButtons) ? 4 : numOfButtons;

        mPvPoints = findViewById(R.id.TagPointButtonsView_Point);
        mPvPoints.setOnPointButtonClickListener(this);

        // Use the saved points only if they belong to the same number of buttons
        int pt0 = 0;
        int pt1 = 0;
        int pt2 = 0;
        int pt3 = 0;
        // Saved points are tied to a button count: points saved for 3 buttons are ignored when 2
        // are requested, and the defaults 1, 2, 3, 4 are used instead.
        if (TagPreferenceManager.getNumOfPointButtons(this) == numOfButtons) {

            pt0 = TagPreferenceManager.getPoint(this, TagPreferenceManager.BUTTON_1);
            pt1 = TagPreferenceManager.getPoint(this, TagPreferenceManager.BUTTON_2);
            pt2 = TagPreferenceManager.getPoint(this, TagPreferenceManager.BUTTON_3);
            pt3 = TagPreferenceManager.getPoint(this, TagPreferenceManager.BUTTON_4);
        }
        else {

            pt0 = 1;
            pt1 = 2;
            pt2 = 3;
            pt3 = 4;
        }

        // All four points are set even when there are fewer buttons; onClick_Ok reads back only
        // the first numOfButtons of them.
        mPvPoints.setNumOfButtons(numOfButtons);
        mPvPoints.setPoint(0, pt0);
        mPvPoints.setPoint(1, pt1);
        mPvPoints.setPoint(2, pt2);
        mPvPoints.setPoint(3, pt3);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Makes this activity the camera callback target again on every resume.
        CameraConnection.INSTANCE.setCallBack(this, this);
        new IgnoreSleep(this).setSleep();
    }

    /************************************************************
     * Saves the number of buttons and their points.
     ***********************************************************/
    public void onClick_Ok(View v) {

        // The count comes from the view, which onCreate set from the clamped extra.
        int numOfButtons = mPvPoints.getNumOfButtons();
        TagPreferenceManager.setNumOfPointButtons(this, numOfButtons);
        // Only the points of existing buttons are written; with 2 buttons, BUTTON_3 and BUTTON_4
        // keep their stored values, and onCreate uses stored points only when the stored count
        // matches.
        if (1 <= numOfButtons) {

            TagPreferenceManager.setPoint(this, TagPreferenceManager.BUTTON_1, mPvPoints.getPoint(0));
        }
        if (2 <= numOfButtons) {

            TagPreferenceManager.setPoint(this, TagPreferenceManager.BUTTON_2, mPvPoints.getPoint(1));
        }
        if (3 <= numOfButtons) {

            TagPreferenceManager.setPoint(this, TagPreferenceManager.BUTTON_3, mPvPoints.getPoint(2));
        }
        if (4 <= numOfButtons) {

            TagPreferenceManager.setPoint(this, TagPreferenceManager.BUTTON_4, mPvPoints.getPoint(3));
        }

        // RESULT_OK tells the caller that the settings were saved.
        setResult(RESULT_OK);
        finish();
    }

    /************************************************************
     * Opens the dialog to edit the point of the pressed button.
     ***********************************************************/
    @Override
    public void onPointButtonClick(View v, int index, int pt) {

        // The view passed in is cast, so the listener must deliver a TagPointButton.
        mDlg_PbPressed = (TagPointButton)v;
        Dialog dlgPoint = createDialogPoint();
        // Must come after createDialogPoint, which creates the EditText that this call fills with
        // the current point.
        prepareDialogPoint();
        AlertDialogFragment newFragment = new AlertDialogFragment(dlgPoint);
        newFragment.show(getSupportFragmentManager(), "AlertDialogFragment_Point");
    }

    private Dialog createDialogPoint() {

        mDlg_EtPoint = new EditText(this);

        // At most two digits
        InputFilter[] filters = new InputFilter[1];
        // Limits input to two characters, so a typed value cannot go above 99 even before
        // clamping.
        filters[0] = new InputFilter.LengthFilter(2);
        mDlg_EtPoint.setFilters(filters);

        mDlg_EtPoint.setInputType(InputType.TYPE_CLASS_NUMBER);
        mDlg_EtPoint.setGravity(Gravity.CENTER_HORIZONTAL);

        // Show the soft keyboard when the dialog opens
        DialogInterface.OnShowListener listenerShow = new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // getSystemService may return null, so the keyboard is requested only when a
                // manager exists.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {

                    imm.showSoftInput(mDlg_EtPoint, 0);
                }
            }
        };

        DialogInterface.OnClickListener listenerOk = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Read when OK is pressed, so the value goes to the button that was tapped last.
                TagPointButton pb = mDlg_PbPressed;

                int pt = 0;
                try {

                    // Empty or unparsable text leaves pt at 0, which the clamp below turns into 1;
                    // "42" stays 42 and "0" becomes 1.
                    pt = Integer.valueOf(mDlg_EtPoint.getText().toString());
                }
                catch (NumberFormatException e) {

                    // bypass
                }

                // Clamp to 1..99
                pt = (pt < 1) ? 1 : pt;
                pt = (99 < pt) ? 99 : pt;

                // Only the button view changes here; nothing is saved until onClick_Ok.
                pb.setPoint(pt);
            }
        };

        // The neutral button has no listener, so it only dismisses the dialog and leaves the
        // button's point unchanged.
        Dialog dlg = new AlertDialog.Builder(this)
            .setTitle(R.string.SS308)
            .setView(mDlg_EtPoint)
            .setPositiveButton(R.string.SS322, listenerOk)
            .setNeutralButton(R.string.SS17, null)
            .create();
        // The show listener opens the soft keyboard once the dialog is on screen.
        dlg.setOnShowListener(listenerShow);
        return dlg;
    }

    private void prepareDialogPoint() {

        int pt = mDlg_PbPressed.getPoint();
        mDlg_EtPoint.setText(String.valueOf(pt));

        mDlg_EtPoint.requestFocus();

        // Selecting all the text lets the first keystroke replace the old value.
        mDlg_EtPoint.selectAll();
    }

    /**
     * Camera callbacks other than a disconnect are empty on this screen.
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
    public void onSetCamMode(RESULT result, String status) {

    }

    @Override
    public void onDisconnectCamera(RESULT result) {

        // Shows a one-button alert with a fixed message.
        OneButtonAlertDialogFragment.Companion.newInstance(this, getString(R.string.SS784)).show(getSupportFragmentManager(), "TAG");
    }

    @Override
    public void onMarkerStatus(RESULT result, String status) {

    }

    @Override
    public void onGetThumbnail(RESULT result, int index, byte[] data) {

    }

    @Override
    public void onGetMediaInfo(RESULT result, GetMediaInfoResponse mediaInfo) {

    }

    @Override
    public void onDialogResult(int from, int result, byte[] data) {

        // Dialog source 1 opens the top screen and finishes this one so that Back does not return
        // here; other sources are ignored.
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
    public void onDownloadInfo(RESULT result, DownloadStatusInfo statusInfo) {}

    @Override
    public void onStartedMonitor(RESULT result, ResponseCommon res) {

    }

    @Override
    public void onStopMonitor(RESULT result) {

    }

    @Override
    public void onMediaTotal(CameraConnectionInterface.RESULT result, GetMediaTotalResponse res) {

    }
}
