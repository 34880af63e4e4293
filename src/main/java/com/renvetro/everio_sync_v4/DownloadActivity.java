/*
 * Runs one camera download session and shows its progress. onCreate reads the scene list from the
 * intent and counts the files to fetch. onResume registers this activity as the CameraConnection
 * callback, builds a DownloadInfo list and starts the transfer, but only when no download status
 * exists yet or it is INIT. CameraConnection then reports back through onDownloadInfo, which
 * updates two progress bars or opens PreviewActivity once the completed count reaches the total.
 * The callback is cleared in onPause and onSaveInstanceState, and dialog buttons come back through
 * onDialogResult keyed by request code.
 */
package com.renvetro.everio_sync_v4;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.renvetro.everio_sync_v4.middle.webapi.GetMediaInfoResponse;
import com.renvetro.everio_sync_v4.middle.webapi.GetMediaTotalResponse;
import com.renvetro.everio_sync_v4.middle.webapi.MediaScanInfo;
import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon;
import com.renvetro.everio_sync_v4.middle.webapi.ResponseHello;
import com.renvetro.everio_sync_v4.middle.webapi.ResponseStatus;
import com.renvetro.everio_sync_v4.platform.data.DataBundle;
import com.renvetro.everio_sync_v4.platform.dialog.ButtonDialogInterface;
import com.renvetro.everio_sync_v4.platform.dialog.OneButtonAlertDialogFragment;
import com.renvetro.everio_sync_v4.platform.dialog.TwoButtonAlertDialogFragment;

import java.text.NumberFormat;
import java.util.ArrayList;

public class DownloadActivity extends AppCompatActivity implements CameraConnectionInterface, ButtonDialogInterface {
    private static final String TAG = "EVERIO DownloadActivity";
    private static final boolean D = false;
    /**
     * Values carried in KEY_MULTI_INDEX_KIND, which defaults to SOLO when absent. SOLO downloads
     * one video range from the index, start point and duration extras; STILL and VIDEO take their
     * indices from the KEY_MULTI_INDEX array.
     */
    public interface DownKind{
        int SOLO = 1;
        int STILL = 2;
        int VIDEO = 3;
    }
    /**
     * Each extra key is prefixed with this class's fully qualified name, so callers must use these
     * constants rather than bare strings.
     */
    public static final String BASE = DownloadActivity.class.getName();
    public static final String KEY_DATE = BASE + "key_date";
    public static final String KEY_INDEX = BASE + "key_index";
    public static final String KEY_DURATION = BASE + "key_duration";
    public static final String KEY_START_POINT = BASE + "key_start_point";
    public static final String KEY_TYPE = BASE + "key_type";
    public static final String KEY_MULTI_INDEX_KIND = BASE + "key_multi_index_onoff";
    public static final String KEY_MULTI_INDEX_NUM = BASE + "key_multi_num";
    public static final String KEY_MULTI_INDEX = BASE + "key_multi_index";
    public static final String KEY_MULTI_DATE = BASE + "key_multi_date";
    public static final String KEY_MULTI_DURATION = BASE + "key_multi_duration";
    public static final String KEY_REDUCED = BASE + "key_reduced";

    private int index;
    private int duration;
    private int startPoint;
    private String type;
    private int all_scene_num;
    private int[] multi_index;
    private String[] multi_date;
    private int[] multi_duration;
    /**
     * These counters are static, so they outlive any single activity instance. all_file_num is
     * reset in onCreate and again on completion. current_file_num is incremented in onResume
     * whenever a download is started, and onCreate shows it plus one.
     */
    private static int all_file_num = 0;
    private static int current_file_num = 0;
    private int index_kind;
    private TextView stateTextView;
    private TextView progressTextView;
    private TextView progresstotal_TextView;
    private final NumberFormat numberFormat = NumberFormat.getPercentInstance();
    private ProgressBar progressBar;
    private ProgressBar progresstotalBar;
    private TextView multiTextView;
    /**
     * Read from KEY_REDUCED with a default of true; only photo entries use it as their reduce
     * flag.
     */
    boolean reduced = true;

    @Override
    public void onDisconnectCamera(RESULT result) {
        // Shows the SS784 alert on any disconnect, whatever the result.
        OneButtonAlertDialogFragment.Companion.newInstance(this, getString(R.string.SS784)).show(getSupportFragmentManager(), "TAG");

    }

    @Override
    public void onCameraStatus(RESULT result, ResponseStatus responseStatus) {
        // Only a failed status query raises the alert; a successful status is ignored.
        if (result != CameraConnectionInterface.RESULT.SUCCESS) {
            OneButtonAlertDialogFragment.Companion.newInstance(this, getString(R.string.SS784)).show(getSupportFragmentManager(), "TAG");
        }
    }

    @Override
    public void onDownloadInfo(RESULT result, DownloadStatusInfo info) {
        // DOWNLOADED is reported per file. The session ends only when the completed count reaches
        // the total; it then passes the total and, if a scanned list exists, the URI of its first
        // entry to the preview screen.
        DOWNLOAD_STATUS status = null;
        status = info.getStatus();
        switch (status) {
            case DOWNLOADED:
                if (info.getTotalNum() <= info.getCompletedNum()) {
                    ArrayList<MediaScanInfo> mediaScannedList = CameraConnection.INSTANCE.getMediaScannedList();
                    all_file_num = 0;
                    Intent i = new Intent(this, PreviewActivity.class);
                    i.putExtra(PreviewActivity.KEY_MULTI_NUM, info.getTotalNum());
                    if (mediaScannedList != null)
                        i.putExtra(PreviewActivity.KEY_URI, mediaScannedList.get(0).getUri());
                    startActivity(i);
                    finish();
                }
                break;
            case DOWNLOADING:
            case TRANSCODING:
                // Both in-progress states share one UI update; actionPrepare picks the state text
                // from the status.
                actionPrepare(info.getStatus(), info.getProgress(), info.getTotalNum(), info.getCompletedNum());
                break;
            case ERROR:
                // Request code 2 makes onDialogResult finish the activity when the alert is
                // dismissed.
                OneButtonAlertDialogFragment.Companion.newInstance(this, getString(R.string.SS45), 2).show(getSupportFragmentManager(), "TAG");
                break;
            case SIZE_ERROR:
                // Request code 4 likewise finishes the activity once the size alert is dismissed.
                OneButtonAlertDialogFragment.Companion.newInstance(this, getString(R.string.SS159), 4).show(getSupportFragmentManager(), "TAG");
                break;
            case CANCELED:
                // CANCELED is the status this screen expects after stopDownload is called from the
                // cancel confirmation.
                finish();
                break;
            default:
                break;
        }


    }


    /**
     * This screen does not use these interface callbacks, so their bodies are empty.
     */
    @Override
    public void onGetThumbnail(RESULT result, int requestNum, byte[] data) {

    }
    @Override
    public void onGetMediaInfo(RESULT result, GetMediaInfoResponse response) {

    }
    @Override
    public void onMarkerStatus(RESULT result, String marker_status) {

    }
    @Override
    public void onStartedMonitor(RESULT result, ResponseCommon resopnse) {

    }
    @Override
    public void onSetCamMode(RESULT result, String cammode) {

    }
    @Override
    public void onSetCamCtrlLocationResult(RESULT result) {

    }
    @Override
    public void onReceiveAudio(RESULT result, byte[] audio) {

    }
    @Override
    public void onReceiveJpeg(RESULT result, byte[] jpeg) {

    }
    @Override
    public void onStopMonitor(RESULT result) {

    }
    @Override
    public void onMediaTotal(RESULT result, GetMediaTotalResponse response) {

    }
    @Override
    public void onDiscoverResult(RESULT result, ArrayList<DataBundle> cameralist) {

    }
    /**
     * Dispatches on the request code given when each dialog was created. Codes 2 and 4 come from
     * the error alerts, and code 3 comes from the cancel confirmation.
     */
    @Override
    public void onDialogResult(int req_code, int button, byte[] data) {
        switch(req_code){
            case 1:
                CameraConnection.INSTANCE.disconnect();
                final Intent topActivity_ = new Intent(this, TopScreenActivity.class);
                startActivity(topActivity_);
                finish();
                break;
            case 2:
                //error
                finish();
                break;
            case 3:
                //check cancel
                if (button == 0) {
                    CameraConnection.INSTANCE.stopDownload();
                }
                break;
            case 4:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnectCamera(RESULT result, ResponseHello response) {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download);
        this.stateTextView = ((TextView) findViewById(R.id.download_text_state));
        this.progressTextView = ((TextView) findViewById(R.id.download_text_progress));
        this.progressBar = ((ProgressBar) findViewById(R.id.download_view_progress));
        this.progresstotal_TextView = ((TextView) findViewById(R.id.download_text_progress_total));
        this.progresstotalBar = ((ProgressBar) findViewById(R.id.download_view_progress_total));

        // On recreation the download is never restarted from here. With no status the app returns
        // to the top screen, and DOWNLOADED or INIT disconnects first. Any other status returns
        // early, so the intent fields and multiTextView stay unset; because multiTextView stays
        // null, actionPrepare skips the scene label.
        if (savedInstanceState != null) {
            if (CameraConnection.INSTANCE.getDownloadStatus() == null) {
                Log.d("DownloadActivity", "CameraConnection is null");
                final Intent topActivity = new Intent(this, TopScreenActivity.class);
                startActivity(topActivity);
                finish();
                return;
            }
            switch (CameraConnection.INSTANCE.getDownloadStatus()) {
                case DOWNLOADED:
                case INIT:
                    CameraConnection.INSTANCE.disconnect();
                    final Intent topActivity = new Intent(this, TopScreenActivity.class);
                    startActivity(topActivity);
                    finish();
                    break;
                default:
                    return;
            }
        }

        // Initial display shows the SS50 state text, and both bars start at 0 with a maximum of
        // 100.
        if (this.stateTextView != null) {
            this.stateTextView.setText(R.string.SS50);
        }
        if (this.progressTextView != null) {
            this.progressTextView.setText(numberFormat.format(0.0));
        }
        if (this.progressBar != null) {
            this.progressBar.setMax(100);
            this.progressBar.setProgress(0);
        }
        if (this.progresstotal_TextView != null){
            this.progresstotal_TextView.setText(numberFormat.format(0.0));
        }
        if (this.progresstotalBar != null){
            this.progresstotalBar.setMax(100);
            this.progresstotalBar.setProgress(0);
        }

        final Intent intent = getIntent();
        // index, duration and startPoint default to -1, and the scene count defaults to 0.
        this.index = intent.getIntExtra(KEY_INDEX, -1);
        this.duration = intent.getIntExtra(KEY_DURATION, -1);
        this.startPoint = intent.getIntExtra(KEY_START_POINT, -1);
        this.type = intent.getStringExtra(KEY_TYPE);
        this.all_scene_num = intent.getIntExtra(KEY_MULTI_INDEX_NUM, 0);
        this.multi_index = intent.getIntArrayExtra(KEY_MULTI_INDEX);
        this.multi_date = intent.getStringArrayExtra(KEY_MULTI_DATE);
        this.multi_duration = intent.getIntArrayExtra(KEY_MULTI_DURATION);
        this.index_kind = intent.getIntExtra(KEY_MULTI_INDEX_KIND, DownKind.SOLO);
        //全ファイル数
        all_file_num = 0;
        // Video scenes are split into chunks of `duration`, rounded up. For example, with scene
        // lengths {25, 10} and a duration of 10, this gives 2+1 for the first scene and 1 for the
        // second, so 4 files. This step needs duration to be nonzero and multi_duration to hold at
        // least all_scene_num entries.
        if(index_kind == DownKind.VIDEO) {
            for(int i = 0; i < all_scene_num; i++){
                all_file_num += multi_duration[i]/duration;
                if((multi_duration[i] % duration) != 0)all_file_num++;
            }
        }
        else{
            // For SOLO and STILL, every scene counts as one file.
            all_file_num = all_scene_num;
        }

        multiTextView= ((TextView) findViewById(R.id.download_text_multi));
        if (this.multiTextView != null) {
            this.multiTextView.setVisibility(View.INVISIBLE);
            // The label text is prepared here but stays invisible until actionPrepare first
            // reports progress.
            if(this.multiTextView != null && all_scene_num > 0) {
                this.multiTextView.setText(Integer.toString(current_file_num+1) + "/" + Integer.toString(all_file_num));
            }
        }
        this.reduced = intent.getBooleanExtra(KEY_REDUCED,true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The session is released from this instance here; onCreate tests only whether the saved
        // bundle exists, not this key.
        outState.putBoolean("CLOSED", true);
        CameraConnection.INSTANCE.clearCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        final IgnoreSleep ignoreSleep = new IgnoreSleep(this);
        ignoreSleep.setSleep();
        // This instance is registered before the status check and before any transfer starts, so
        // progress events reach it.
        CameraConnection.INSTANCE.setCallBack(this, this);
        DOWNLOAD_STATUS status = CameraConnection.INSTANCE.getDownloadStatus();
        // Only a null or INIT status falls through to start a new download. A finished session
        // goes back to the top screen, errors show their alert, and any other status returns so
        // the running transfer keeps reporting. Unlike onDownloadInfo, the ERROR alert here is
        // given no request code.
        if (status != null) {
            switch (status) {
                case INIT:
                    //init
                    break;
                case DOWNLOADED:
                    CameraConnection.INSTANCE.disconnect();
                    final Intent tops_intent = new Intent(this, TopScreenActivity.class);
                    startActivity(tops_intent);
                    finish();
                    return;
                case ERROR:
                    OneButtonAlertDialogFragment.Companion.newInstance(this,getString(R.string.SS45)).show(getSupportFragmentManager(), "TAG");
                    return;
                case SIZE_ERROR:
                    OneButtonAlertDialogFragment.Companion.newInstance(this,getString(R.string.SS159), 4).show(getSupportFragmentManager(), "TAG");
                    return;
                default:
                    return;
            }
        }
        //初回の動画ダウンロードか複数か
        switch(index_kind){
            case DownKind.SOLO:
                break;
            case DownKind.STILL:
                //静止画ダウンロード(連写ダウンロード)
                index = multi_index[0];
                break;
            case DownKind.VIDEO:
            default:
                //動画ダウンロード
                index = multi_index[0];
                // Multiplying by zero turns any start point, including the default -1, into 0.
                startPoint *= 0;
                break;
        }
        current_file_num++;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The transcode resolution comes from the default preferences and falls back to "640x360"
        // when unset.
        String trans_reso = "640x360";
        if(pref != null){
            trans_reso = pref.getString(getString(R.string.KEY_PREF_TRANS_RESO), "640x360");
        }
        DownloadInfo dl_info;
        ArrayList<DownloadInfo> dl_info_list= new ArrayList<>();
        // type must not be null. "VideoIndex" sets reduce_type to true, and "VideoIndexMP4" sets
        // it to false.
        if(type.equals("VideoIndex") || type.equals("VideoIndexMP4")) {
            boolean reduce_type = false;
            if(!type.equals("VideoIndexMP4")){
                reduce_type = true;
            }
            if(index_kind == DownKind.SOLO) {//初回の動画ダウンロード
                dl_info_list.add(new DownloadInfo(index, startPoint, duration, DOWNLOAD_KIND.VIDEO, "video/mp4", trans_reso, reduce_type,multi_date[0]));
            }
            else{
                // One entry is made per chunk, with startPoint set to duration*j; a 25-long scene
                // with a duration of 10 yields start points 0, 10 and 20. Every entry takes
                // multi_date[0], whichever scene it belongs to.
                for(int i = 0; i < all_scene_num; i++) {
                    int download_num = multi_duration[i]/duration;
                    if((multi_duration[i] % duration) != 0)download_num++;
                    for(int j = 0; j < download_num; j++){
                        index = multi_index[i];
                        startPoint = duration*j;
                        dl_info = new DownloadInfo(index, startPoint, duration, DOWNLOAD_KIND.VIDEO, "video/mp4", trans_reso, reduce_type,multi_date[0]);
                        dl_info_list.add(dl_info);
                    }
                }
            }
        }
        else {
            // Non-video types produce one PHOTO entry per counted file, with a start and duration
            // of 0; multi_index must hold at least all_file_num entries.
            for(int i = 0; i < all_file_num;i++) {
                index = multi_index[i];
                dl_info = new DownloadInfo(index, 0, 0, DOWNLOAD_KIND.PHOTO, "image/jpeg", trans_reso,reduced,multi_date[0]);
                dl_info_list.add(dl_info);
            }
        }
        // The application context is passed rather than the activity.
        CameraConnection.INSTANCE.startDownload(this.getApplicationContext(),dl_info_list);
    }

    @Override
    public void onPause() {
        // The callback is cleared before pausing, so status events stop reaching this instance
        // until onResume registers it again.
        CameraConnection.INSTANCE.clearCallback();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the cancel button instead of leaving at once.
        onClickCancel(null);
    }

    public void onClickCancel(final View view) {
        //ダイアログをだしてキャンセルされたか
        TwoButtonAlertDialogFragment.Companion.newInstance(this, getString(R.string.SS60), getString(R.string.SS16),getString(R.string.SS17), 3).show(getSupportFragmentManager(), "TAG");
    }

    /**
     * Updates the per-file bar from `progress` and the overall bar from the completed and total
     * counts reported by CameraConnection.
     */
    private void actionPrepare(final DOWNLOAD_STATUS status, final int progress, final int total_num, final int completed_num) {
        final int progress_total;
        if (this.stateTextView != null) {
            if (status == DOWNLOAD_STATUS.TRANSCODING) {
                this.stateTextView.setText(R.string.SS50);
            } else {
                this.stateTextView.setText(R.string.SS38);
            }
        }
        // Here the label counts from the connection's totals, completed+1 over total_num, not from
        // the file count computed in onCreate.
        if(this.multiTextView != null && all_scene_num > 0) {
            this.multiTextView.setVisibility(View.VISIBLE);
            this.multiTextView.setText(Integer.toString(completed_num+1) + "/" + Integer.toString(total_num));
        }
        // progressBar and progressTextView are used without a null check, and progress is shown
        // directly as a percentage on the 0–100 bar.
        this.progressBar.setProgress(progress);
        this.progressTextView.setText(Integer.toString(progress) + "%");
        // Integer division truncates the overall percentage: 3 completed of 8 gives 300/8 = 37.
        // This relies on total_num being nonzero.
        progress_total = (completed_num*100)/total_num;
        Log.d(TAG, "progress_total" + progress_total);
        if (this.progresstotalBar != null){
            this.progresstotalBar.setMax(100);
            this.progresstotalBar.setProgress(progress_total);
        }
        if (this.progresstotal_TextView != null){
            this.progresstotal_TextView.setText(Integer.toString(progress_total) + "%");
        }

    }
}
