/*
 * Activity that lists the media on a connected camera and lets the user pick items to download.
 * onResume registers this activity as the CameraConnection callback and arms thread_create, so the
 * first camera status that is not Monitor starts the MediaIndex. MediaIndex reports results
 * through MediaIndexCallbackImpl, which fills the list adapter on the main thread. The tab buttons
 * ask the camera to switch modes, and the status that follows goes through actionCameraStatus,
 * which restarts the index. Checked rows plus the transfer button open a confirmation dialog, and
 * its result launches DownloadActivity. After a successful switch to a record mode, the next
 * Monitor status hands off to MonitorActivity.
 */
package com.renvetro.everio_sync_v4;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.renvetro.everio_sync_v4.middle.MediaIndex;
import com.renvetro.everio_sync_v4.middle.webapi.GetMediaInfoResponse;
import com.renvetro.everio_sync_v4.middle.webapi.GetMediaTotalResponse;
import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon;
import com.renvetro.everio_sync_v4.middle.webapi.ResponseHello;
import com.renvetro.everio_sync_v4.middle.webapi.ResponseStatus;
import com.renvetro.everio_sync_v4.platform.data.DataBundle;
import com.renvetro.everio_sync_v4.platform.database.Database;
import com.renvetro.everio_sync_v4.platform.database.MediaData;
import com.renvetro.everio_sync_v4.platform.dialog.ButtonDialogInterface;
import com.renvetro.everio_sync_v4.platform.dialog.OneButtonAlertDialogFragment;
import com.renvetro.everio_sync_v4.platform.dialog.TwoButtonAlertDialogFragment;
import com.renvetro.everio_sync_v4.platform.widget.BaseRemoconView;
import com.renvetro.everio_sync_v4.platform.widget.IndexFooterView;
import com.renvetro.everio_sync_v4.platform.widget.IndexHeaderView;
import com.renvetro.everio_sync_v4.platform.widget.MediaIndexAdapter;
import com.renvetro.everio_sync_v4.settings.CameraNameAccess;
import com.renvetro.everio_sync_v4.settings.SettingsActivity;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Receives camera events through CameraConnectionInterface and dialog answers through
 * ButtonDialogInterface, so most of the flow arrives through callbacks rather than direct calls.
 */
public class IndexActivity extends AppCompatActivity implements CameraConnectionInterface, ButtonDialogInterface {
	private static final String TAG = "EVERIO IndexActivity";
	private static final boolean D = false;

	/**
	 * Holds the fully qualified class name and serves as a prefix for intent extra keys. Nothing
	 * is placed between the prefix and the suffix, so the key is the class name followed directly
	 * by key_monitor_mode.
	 */
	public static final String BASE =
			IndexActivity.class.getName();
	public static final String KEY_MONITOR_MODE =
			BASE + "key_monitor_mode";

	/**
	 * Receives indexing events from MediaIndex. Each handler posts its work to the activity's
	 * Handler, so changes to the adapter and the views run on the thread that created the
	 * activity.
	 */
	private class MediaIndexCallbackImpl implements MediaIndex.Callback {
		private static final int MAX = 5;
		/**
		 * Decides which flag is passed to adapter.add. Starting from 0, an event raises it to 1,
		 * which is within MAX (5), so the item is added with true and the counter is reset to 0.
		 */
		int updateCount = 0;

		@Override
		public void onIndexProgress(final int mediaId, final int progress, final int total) {
			handler.post(new Runnable() {
				public void run() {
					updateCount++;

					// The denominator view shows the latest progress value, not the total that is
					// also passed in.
					if( trans_num_text_denominato != null){
						trans_num_text_denominato.setText( Integer.toString(progress));
					}
					if (updateCount <= MAX) {
						if (adapter != null) {
							adapter.add(mediaId, true);
						}
						updateCount = 0;
						if (titleProgressFlag == false) {
							titleProgressFlag = true;
						}

					} else {
						if (adapter != null) {
							adapter.add(mediaId, false);
						}
					}

				}
			});
		}

		@Override
		public void onIndexFinished() {
			handler.post(new Runnable() {
				public void run() {
					// Clears the flag that the first added batch set, so the next run starts from
					// false again.
					titleProgressFlag = false;

					if (adapter != null) {
						adapter.update();
					}
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					// The empty-list message appears only when indexing finished and the adapter
					// holds no rows.
					if (progressText != null && (adapter != null && adapter.getCount() < 1)) {
						progressText.setText(R.string.SS55);
						progressText.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		@Override
		public void onIndexErrorDB() {
			handler.post(new Runnable() {
				public void run() {
					titleProgressFlag = false;
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					Toast.makeText(getApplicationContext(), R.string.SS44, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private IndexFooterView indexfooterView;
	private IndexHeaderView indexheaderView;
	/**
	 * Slot 0 holds the footer. Slot 1 holds the header, or the footer again when the layout has no
	 * header, so both slots point at a view whenever a footer exists.
	 */
	private final BaseRemoconView remoViews[] = new BaseRemoconView[2];
	private final int REMOCOUNT = 2;

	private MediaIndex mediaIndex;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity,
	 * which is the main thread. That is why the posted callbacks can touch views.
	 */
	private final Handler handler = new Handler();
	private TextView progressText;
	private ProgressBar progressBar;
	private ProgressBar index_progressBar;
	private MediaIndexAdapter adapter;
	private ListView mListView;

	/**
	 * Mode string passed in the launching intent under KEY_MONITOR_MODE. In onResume it selects
	 * which record code the header tag carries.
	 */
	private String cam_mode;
	/**
	 * Mode and video format the index was last started or restarted for. They stay null until the
	 * first index status arrives, and only the mode survives a recreate, through the saved state.
	 */
	private String currentMode;
	private String currentFormat;
	private boolean titleProgressFlag;
	private TextView trans_num_text_numerator;
	private TextView trans_num_text_denominato;

	/**
	 * How the camera is connected, read from the intent extras. It is forwarded to MonitorActivity
	 * and changes the transfer-time multiplier in trans_draw.
	 */
	private CameraConnection.CONNECT_KIND connect_kind;
	/**
	 * Set in onResume and cleared once a status has started the index. While it is true, each
	 * non-Monitor status starts MediaIndex once.
	 */
	private boolean thread_create = false;
	/**
	 * Set when the camera confirms a switch to a record mode. The next Monitor or MonitorMP4Rec
	 * status then opens MonitorActivity.
	 */
	private boolean monitor_mode = false;
	/**
	 * Estimated transfer time in the form 00h00m. It is shown in the footer and appended to the
	 * transfer confirmation for VideoIndex.
	 */
	private String trans_duration_txt = "00h00m";
	/**
	 * Stays empty when the intent had no extras, and becomes "Monitor" when the extras lack
	 * rec_cam_mode. A value of "MonitorMP4Rec" switches the monitor and default tab choices to
	 * MP4.
	 */
	private String recCamMode = "";

	@Override
	public void onConnectCamera(final CameraConnectionInterface.RESULT result, final ResponseHello helloInfo) {

	}

	@Override
	public void onDisconnectCamera(final CameraConnectionInterface.RESULT result) {
		// Any disconnect result, including success, shows the same one-button dialog. Its answer
		// comes back through onDialogResult.
		String message;
		message = getString(R.string.SS784);
		OneButtonAlertDialogFragment.Companion.newInstance(this, message).show(getSupportFragmentManager(), "TAG");

	}

	@Override
	public void onCameraStatus(final CameraConnectionInterface.RESULT result, final ResponseStatus status) {
		// A null status is dropped before the UI thread is involved, so every branch below may
		// read status.getData().
		if (status == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This is the first usable status after onResume. A Monitor status ends run here,
				// which skips the hand-off and actionCameraStatus below, and thread_create stays
				// set for the next status.
				if (thread_create) {
					if (mediaIndex != null) {
						if ("Monitor".equals(status.getData().getCamMode())) {
							return;
						} else {
						mediaIndex.start(status.getData().getCamMode(),
								status.getData().getCamIndexVideoFormat());
						thread_create = false;
						// Recording the started mode and format makes actionCameraStatus below see
						// a match and return true, so the freshly started index is not restarted.
						currentMode = status.getData().getCamMode();
						currentFormat = status.getData().getCamIndexVideoFormat();
						}
					}
				}

				// The callback is cleared before MonitorActivity starts, so this finishing
				// activity no longer receives camera events.
				if (monitor_mode) {
					if ((status.getData().getCamMode().equals("Monitor")) ||
							(status.getData().getCamMode().equals("MonitorMP4Rec"))) {
						monitor_mode = false;
			    		CameraConnection.INSTANCE.clearCallback();
						Intent monitor_intent = new Intent(getApplicationContext(), MonitorActivity.class);
						monitor_intent.putExtra("connect_kind", connect_kind);
						monitor_intent.putExtra("rec_cam_mode", recCamMode);
						startActivity(monitor_intent);

						finish();
						return;
					}
				}

				// A false result finishes the activity. For example, a Monitor status that gets
				// here after the index has started returns false and closes the index.
				if (actionCameraStatus(status.getData().getCamMode(),
						status.getData().getCamIndexVideoFormat()) == true) {
				} else {
					finish();
				}
			}
		});
	}

	@Override
	public void onStartedMonitor(final CameraConnectionInterface.RESULT result, final ResponseCommon setModeResponse) {

	}

	@Override
	public void onStopMonitor(final CameraConnectionInterface.RESULT result) {

	}

	@Override
	public void onReceiveAudio(final CameraConnectionInterface.RESULT result, final byte[] audioData) {

	}

	@Override
	public void onReceiveJpeg(final CameraConnectionInterface.RESULT result, final byte[] jpeg) {

	}

	@Override
	public void onSetCamMode(final CameraConnectionInterface.RESULT result, final String mode) {
		// Nothing happens unless the mode change succeeded. Results are matched against the mode
		// codes from string resources.
		if (result != CameraConnectionInterface.RESULT.SUCCESS) {
		} else {
			// Both record modes arm monitor_mode, so the status that follows opens
			// MonitorActivity, and they reset the displayed transfer time. The video index mode
			// leaves the text unchanged, while the image index mode resets it.
			if(mode.equals(getApplicationContext().getString(R.string.remocon_code_mode_rec))){
				monitor_mode = true;
				trans_duration_txt = "00h00m";
	    		indexfooterView.setTransText(trans_duration_txt);
			}else if(mode.equals(getApplicationContext().getString(R.string.remocon_code_mode_mp4_rec))){
				monitor_mode = true;
				trans_duration_txt = "00h00m";
	    		indexfooterView.setTransText(trans_duration_txt);
			}else if(mode.equals(getApplicationContext().getString(R.string.remocon_code_mode_video_index))){
			}else if(mode.equals(getApplicationContext().getString(R.string.remocon_code_mode_image_index))){
				trans_duration_txt = "00h00m";
	    		indexfooterView.setTransText(trans_duration_txt);
			}
		}
	}

	@Override
	public void onSetCamCtrlLocationResult(final CameraConnectionInterface.RESULT result) {
	}

	@Override
	public void onMediaTotal(final CameraConnectionInterface.RESULT result, final GetMediaTotalResponse response) {
		// Forwards the response to MediaIndex, which drives the index fetch. The thumbnail and
		// media-info callbacks below are forwarded the same way.
		mediaIndex.onMediaTotal(result, response);
	}

	@Override
	public void onGetThumbnail(final CameraConnectionInterface.RESULT result, final int mediaId, final byte[] thumb) {
		mediaIndex.onGetThumbnail(result, mediaId, thumb);
	}

	@Override
	public void onDownloadInfo(final CameraConnectionInterface.RESULT result, final DownloadStatusInfo statusInfo) {

	}

	@Override
	public void onDiscoverResult(final CameraConnectionInterface.RESULT result, final ArrayList<DataBundle> dataBundles) {

	}

	@Override
	public void onMarkerStatus(final CameraConnectionInterface.RESULT result, final String markerStatus) {

	}

	@Override
	public void onGetMediaInfo(final CameraConnectionInterface.RESULT result, final GetMediaInfoResponse mediaInfo) {
		mediaIndex.onGetMediaInfo(result, mediaInfo);
	}

	@Override
	public void onDialogResult(int requestCode, int resultCode, byte[] data) {
		// Request codes 0 and 1 go back to TopScreenActivity and close this screen. Code 2 is the
		// transfer confirmation opened by onClickTrans with that value.
		if (requestCode == 0 || requestCode == 1) {
			Intent top_page = new Intent(this, TopScreenActivity.class);
	    	startActivity(top_page);
			finish();
		}else if (requestCode == 2) {
		    ListView listview = getListView();
		    // Re-enables the list that onClickTrans disabled while the dialog was open, whatever
		    // the answer was.
		    listview.setEnabled(true);
		    int size = adapter.get_chk_list_bool_array().size();
		    Boolean[] list = adapter.get_chk_list_bool_array().<Boolean>toArray(new Boolean[0]);
		    int checked_num = 0;
		    for ( int i=0; i<size; i++ ) {
		    	if (list[i] == true) {
		    		checked_num++;
		    	}
		    }
		    // A result code of 0 with at least one checked row starts a transfer. Video modes use
		    // multiTransfer_video and other modes use multiTransfer. The checks and rows are then
		    // cleared after DownloadActivity has been started.
		    if(resultCode == 0){
		    	if(checked_num >0){
		    		if(currentMode.equals("VideoIndex") || currentMode.equals("VideoIndexMP4")){
		    			adapter.notifyDataSetChanged();
					    multiTransfer_video();
					    adapter.set_uncheck_all();
					    adapter.clear();

		    		}else{
		    			adapter.notifyDataSetChanged();
					    multiTransfer(findViewById(getContentViewId()));
					    adapter.set_uncheck_all();
					    adapter.clear();

		    		}
				}
		    }

		}

	}

	@Override
	public void onSaveInstanceState( Bundle outState ){
		super.onSaveInstanceState(outState);
		Log.d("onsaveinstance", "called: CLOSED=true");
		// Of the three values, onCreate reads back only current_mode.
		outState.putBoolean("CLOSED", true);
		outState.putSerializable("CONNECTION", CameraConnection.INSTANCE.getConnectInfo());
		outState.putString("current_mode", currentMode);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_index);
		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
				onListItemClick(mListView, view, index, id);
			}
		});

		// Requires the connection to already hold hello info. On the camera version matching
		// camera_version_C3Z, it shows the MP4 tab and relabels the video tab as AVCHD.
		final boolean C3 = (CameraConnection.INSTANCE.getHelloInfo().getData().getCamVer() == getResources().getInteger(R.integer.camera_version_C3Z))
				? true : false;
		if (C3) {
			((FrameLayout) findViewById(R.id.media_index_mp4_frame)).setVisibility(View.VISIBLE);
			findViewById(R.id.media_index_mp4_bar).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.media_index_video_btn_txt)).setText("AVCHD");
		}
		
		indexfooterView = (IndexFooterView) findViewById(R.id.media_index_view_footer);
		if ( indexfooterView != null ) { 
			remoViews[0] = indexfooterView; 
		}
		
		indexheaderView = (IndexHeaderView) findViewById(R.id.media_index_header);
		if ( indexheaderView != null ) { 
			remoViews[1] = indexheaderView; 
		} else { 
			remoViews[1] = indexfooterView; 
		}

		// May be null when the launching intent lacks the extra. onResume checks for null before
		// using it.
		cam_mode = getIntent().getStringExtra(KEY_MONITOR_MODE);

		trans_num_text_numerator = (TextView)findViewById(R.id.index_trans_footer_trans_num_text_numerator);
		trans_num_text_denominato = (TextView)findViewById(R.id.index_trans_footer_trans_num_text_denominato);

		progressBar = (ProgressBar) findViewById(R.id.media_index_empty_progress);
		index_progressBar = (ProgressBar) findViewById(R.id.index_progressBar);
		progressText = (TextView) findViewById(R.id.media_index_empty_text);
		titleProgressFlag = false;
		currentMode = null;
		currentFormat = null;

		// Restoring the mode lets onResume highlight the same tab after a recreate instead of
		// falling back to the video tab.
		if (savedInstanceState != null) {

			currentMode = savedInstanceState.getString("current_mode", null);
		}

		// If the database cannot be opened, both mediaIndex and adapter stay null. onResume then
		// shows the SS44 text instead of a spinner.
		try {
			Database database = new Database(getApplicationContext());

			mediaIndex = new MediaIndex(database, new MediaIndexCallbackImpl());

			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}

			if (progressText != null) {
				progressText.setVisibility(View.GONE);
			}

			adapter = new MediaIndexAdapter(getApplicationContext(), database);
			getListView().setAdapter(adapter);

		} catch (final IOException e) {
			mediaIndex = null;
			adapter = null;
			Toast.makeText(getApplicationContext(), R.string.SS44, Toast.LENGTH_SHORT).show();
		}

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// Both values are read only when extras exist. Otherwise connect_kind stays null and
			// recCamMode keeps its empty default.
			connect_kind = (CameraConnection.CONNECT_KIND) extras.get("connect_kind");
			recCamMode = (String) extras.get("rec_cam_mode");

			if(recCamMode == null) {
				recCamMode = "Monitor";
			}
		}
	}

	@Override
	public void onResume() {
		// Registers this activity as both context and callback for the shared connection. Every
		// camera event above depends on this registration.
		CameraConnection.INSTANCE.setCallBack(this, this);
		if (adapter != null) {
			// Rows from the previous visit are dropped and the spinner shown, because onPause
			// stopped the index and a new status will start it again.
			adapter.clear();
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			if (progressText != null) {
				progressText.setVisibility(View.GONE);
			}
			adapter.setEnabled(true);
		} else {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			if (progressText != null) {
				progressText.setText(R.string.SS44);
				progressText.setVisibility(View.VISIBLE);
			}
		}
		if (indexheaderView != null) {
			indexheaderView.setVisibility(View.VISIBLE);
			indexheaderView.setEnabled(true);
		}
		if (indexfooterView != null) {
			indexfooterView.setVisibility(View.VISIBLE);
			indexfooterView.setTransButton( false );
		}

		// With no known mode yet, the highlighted tab is guessed from recCamMode: "MonitorMP4Rec"
		// selects VideoIndexMP4, and any other value, including the empty default, selects
		// VideoIndex.
		String mode = currentMode;
		if (mode == null){
	    	if (recCamMode.equals("MonitorMP4Rec")){
				mode = "VideoIndexMP4";
	    	}else {
				mode = "VideoIndex";
	    	}
	    }		    
		setMode(mode);
		if (trans_num_text_numerator != null) {
			trans_num_text_numerator.setText("  0");
		}

		if (indexheaderView != null) {
			// The header's tag carries the record mode code string, the MP4 variant only when
			// cam_mode is MonitorMP4Rec.
			if (cam_mode != null && cam_mode.equals("MonitorMP4Rec")) {
				indexheaderView.setTag(getString(R.string.remocon_code_mode_mp4_rec));
			} else {
				indexheaderView.setTag(getString(R.string.remocon_code_mode_rec));
			}
		}

		if (index_progressBar != null) {
    		index_progressBar.setVisibility(View.INVISIBLE);
		}
		
		// Arms the index start for the next status and cancels any pending hand-off to the monitor
		// screen.
		thread_create = true;
		monitor_mode = false;
		CameraNameAccess cna = new CameraNameAccess();
		String camera_name = cna.getCameraName(this);
		// Reads the stored camera name through CameraNameAccess and shows it in the header on
		// every resume.
		indexheaderView.set_camera_name(camera_name);
		super.onResume();
		(new IgnoreSleep(this)).setSleep();
	}


	private ListView getListView() {
		return mListView;
	}

    /**
     * Highlights the tab for the given mode and disables that tab's button, so the current mode
     * cannot be requested again. StillImageIndex and VideoIndexMP4 pick their own tabs, and every
     * other value, including null and VideoIndexIframe, picks the video tab.
     */
    public void setMode(final String mode) {

		TextView avchd_view = (TextView) findViewById(R.id.media_index_video_btn_txt);
		TextView mp4_view = (TextView) findViewById(R.id.media_index_mp4_btn_txt);
		TextView still_view = (TextView) findViewById(R.id.media_index_still_btn_txt);

		ImageButton avchdbtn = (ImageButton) findViewById(R.id.media_index_video_btn);
		ImageButton stillimagebtn = (ImageButton) findViewById(R.id.media_index_still_btn);
		ImageButton mp4btn = (ImageButton) findViewById(R.id.media_index_mp4_btn);
		if(mode != null && mode.equals("StillImageIndex")){

			avchdbtn.setSelected(false);
			stillimagebtn.setSelected(true);
			mp4btn.setSelected(false);

			still_view.setTextColor(Color.rgb(112, 158, 183));
			avchd_view.setTextColor(Color.rgb(166, 166, 166));
			mp4_view.setTextColor(Color.rgb(166, 166, 166));

			avchdbtn.setEnabled(true);
			stillimagebtn.setEnabled(false);
			mp4btn.setEnabled(true);

			// Stills hide the footer's transfer area. Both video tabs show it.
			indexfooterView.setTransArea(View.INVISIBLE);


		}else if(mode != null && mode.equals("VideoIndexMP4")){
			avchdbtn.setSelected(false);
			stillimagebtn.setSelected(false);
			mp4btn.setSelected(true);

			avchd_view.setTextColor(Color.rgb(166, 166, 166));
			still_view.setTextColor(Color.rgb(166, 166, 166));
			mp4_view.setTextColor(Color.rgb(112, 158, 183));

			avchdbtn.setEnabled(true);
			stillimagebtn.setEnabled(true);
			mp4btn.setEnabled(false);

			indexfooterView.setTransArea(View.VISIBLE);

		}else{
			avchdbtn.setSelected(true);
			stillimagebtn.setSelected(false);
			mp4btn.setSelected(false);

			avchd_view.setTextColor(Color.rgb(112, 158, 183));
			still_view.setTextColor(Color.rgb(166, 166, 166));
			mp4_view.setTextColor(Color.rgb(166, 166, 166));

			avchdbtn.setEnabled(false);
			stillimagebtn.setEnabled(true);
			mp4btn.setEnabled(true);

			indexfooterView.setTransArea(View.VISIBLE);


		}
		return;
	}

	public void onClickBack(final View view) {
		// Restores the bars and clears every check. The checked count in the footer is not reset
		// here.
		if (indexfooterView != null) { indexfooterView.setVisibility(View.VISIBLE); }
		if (indexheaderView != null) { indexheaderView.setVisibility(View.VISIBLE); }
		adapter.notifyDataSetChanged();
		adapter.set_uncheck_all();
	}

	public void onClickMonitor(final View view) {
		// Chooses the MP4 monitor mode when the screen came from MP4 recording. The same check is
		// used in onResume.
		if (recCamMode.equals("MonitorMP4Rec")){
			CameraConnection.INSTANCE.setCameraMode(CameraConnection.CAMERA_MODE.MONITOR_MP4);
		}else {
			CameraConnection.INSTANCE.setCameraMode(CameraConnection.CAMERA_MODE.MONITOR);
		}
		// Locks the list and header and shows the index spinner until a later status calls
		// actionCameraStatus, which unlocks them again.
		setEnableButton(false);

		adapter.set_uncheck_all();
		indexfooterView.setTransButton( false );
	}

	public void onClickAvchd(final View view) {
		// Like the other tab handlers, this only requests the mode. The list is cleared and the
		// index restarted only when the camera's status confirms the new mode.
		CameraConnection.INSTANCE.setCameraMode(CameraConnection.CAMERA_MODE.VIDEO);
		setEnableButton(false);

		adapter.set_uncheck_all();
		indexfooterView.setTransButton( false );
	}

	public void onClickMp4(final View view) {
		CameraConnection.INSTANCE.setCameraMode(CameraConnection.CAMERA_MODE.MP4);
		setEnableButton(false);

		adapter.set_uncheck_all();
		indexfooterView.setTransButton( false );
	}

	public void onClickStillImage(final View view) {
		CameraConnection.INSTANCE.setCameraMode(CameraConnection.CAMERA_MODE.STILL);
		setEnableButton(false);

		adapter.set_uncheck_all();
		indexfooterView.setTransButton( false );
	}

	@Override
	public void onPause() {
		if (mediaIndex != null) {
			// Stops indexing while the screen is hidden. onResume clears the list and re-arms
			// thread_create, so the next status starts a new index.
			mediaIndex.stop();
		}
		titleProgressFlag = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		thread_create = false;
		if (adapter != null) {
			// The adapter is released and dropped here. Later callbacks that test adapter for null
			// then skip their list updates.
			adapter.deinit();
		}
		adapter = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
    	// Callbacks are cleared before disconnecting, so this activity is no longer the registered
    	// receiver while the connection closes.
    	CameraConnection.INSTANCE.clearCallback();
    	CameraConnection.INSTANCE.disconnect();
		finish();
	}

	public void onClickSetting(final View view) {
		startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
	}

	public void onClickAll(final View view) {
		// Toggles between all checked and none checked. The transfer button is then enabled only
		// when every row ends up checked.
		if ( adapter.is_all_select() == true ) {
			adapter.set_uncheck_all();
		} else {
			adapter.set_check_all();
		}
		if ( indexfooterView != null ) { 
			indexfooterView.setTransButton( adapter.is_all_select() );  
		}

		adapter.notifyDataSetChanged();

		if ( trans_num_text_numerator != null) {
			// The numerator shows the checked count after two leading spaces, matching the "  0"
			// set in onResume.
			String text = "  " + Integer.toString( adapter.checked_num() );
			trans_num_text_numerator.setText(text);
		}
	}

	public void onClickTrans(final View view) {
		ListView listview = getListView();
	    // The list stays disabled while the confirmation dialog is open. onDialogResult re-enables
	    // it, and so does the early return below when nothing is checked.
	    listview.setEnabled(false);
	    MediaIndexAdapter adapter = (MediaIndexAdapter) (listview.getAdapter());
	    Boolean[] list = adapter.get_chk_list_bool_array().<Boolean>toArray(new Boolean[0]);
	    int checked_num = 0;
	    for ( int i=0; i<adapter.get_chk_list_bool_array().size(); i++ ) {
	    	if (list[i] == true) {
	    		checked_num++;
	    	}
	    }
	    if(checked_num < 1){
	    	listview.setEnabled(true);
	    	return;
	    }

		MediaData[] media = new MediaData[checked_num];
		int[] index = new int[checked_num];
		String[] date = new String[checked_num];
		int[] duration = new int[checked_num];

		int pos = 0;
    	// Rows whose item is null are skipped. pos is decremented and then incremented, so the
    	// next item reuses that slot.
    	for ( int i=0; i<adapter.get_chk_list_bool_array().size(); i++ ) {
    		if (list[i] == true) {
    			media[pos] = adapter.getItem(i);
    			if (media[pos] != null) {
    				index[pos] = media[pos].getIndex();
    				date[pos] = adapter.getDate(i) + "/" + adapter.getTime(i);
    				duration[pos] = media[pos].getDuration();
    			} else {
    				pos--;
    			}
    			pos++;
    		}
    	}
		String message;
		message = getString(R.string.SS613) + "\n";
		// The estimated duration is added to the message only in VideoIndex mode. The request code
		// 2 routes the answer to onDialogResult.
		if(currentMode != null && currentMode.equals("VideoIndex")){
			message = message +  getString(R.string.SS607) + " " + trans_duration_txt;
		}

		TwoButtonAlertDialogFragment.Companion.newInstance(this, message, getString(R.string.SS614), getString(R.string.SS17), 2)
				.show(getSupportFragmentManager(), "TAG");
	}

	/**
	 * Starts a still-image download of every checked row. The packed index and date arrays come
	 * with the checked count, while the single-item duration and start point are -1.
	 */
	protected void multiTransfer(final View view) {
		MediaIndexAdapter adapter = (MediaIndexAdapter) (getListView().getAdapter());
		Boolean[] list = adapter.get_chk_list_bool_array().<Boolean>toArray(new Boolean[0]);
		int checked_num = 0;
	    for ( int i=0; i<adapter.get_chk_list_bool_array().size(); i++ ) {
	    	if ( list[i] == true ) {
	    		checked_num++;
	    	}
	    }
	    int[] index_list = new int[checked_num];
	    String[] date_list = new String[checked_num];
	    MediaData item = null;
	    int j = 0;
	    // j advances only for rows with an item, so index_list and date_list are packed from the
	    // front in list order.
	    for( int i=0; i < adapter.get_chk_list_bool_array().size(); i++ ) {
	    	if ( list[i] == true ) {
    			item = adapter.getItem(i);
    			if ( item != null ) {
    				index_list[j] = item.getIndex(); 
    				date_list[j]  = adapter.getDate(i);
    				j++;
    			}
	    	}
	    }
	    
	    int index = -1;
	    String date = null;
	    // The single index comes from the last checked row examined, while the single date is read
	    // from row 0.
	    if ( item != null ) {
	    	index = item.getIndex();
	    	date = adapter.getDate(0);
	    }
	    
		CameraConnection.INSTANCE.clearDownloadStatus();
		
		Intent intent = new Intent(getApplicationContext(), DownloadActivity.class);
		intent.putExtra(DownloadActivity.KEY_INDEX, index);
        intent.putExtra(DownloadActivity.KEY_DURATION, -1);
        intent.putExtra(DownloadActivity.KEY_START_POINT, -1);
        intent.putExtra(DownloadActivity.KEY_DATE, date);
        intent.putExtra(DownloadActivity.KEY_MULTI_INDEX_KIND, DownloadActivity.DownKind.STILL);
        intent.putExtra(DownloadActivity.KEY_MULTI_INDEX, index_list);
        intent.putExtra(DownloadActivity.KEY_MULTI_INDEX_NUM, checked_num);
        intent.putExtra(DownloadActivity.KEY_TYPE, currentMode);
        intent.putExtra(DownloadActivity.KEY_MULTI_DATE, date_list);

		// Stills request reduced output, and only VideoIndexMP4 sends false.
		boolean reduced = !"VideoIndexMP4".equals(currentMode);
		intent.putExtra(DownloadActivity.KEY_REDUCED, reduced);

		trans_duration_txt = "00h00m";
		indexfooterView.setTransText(trans_duration_txt);

        startActivity(intent);
	}

	/**
	 * Starts a video download of the checked rows. It packs index, date/time and duration arrays
	 * per row, and takes the lead item from the first packed entry.
	 */
	protected void multiTransfer_video() {
		MediaIndexAdapter adapter = (MediaIndexAdapter) (getListView().getAdapter());
		Boolean[] list = adapter.get_chk_list_bool_array().<Boolean>toArray(new Boolean[0]);
		int checked_num = 0;
	    for ( int i=0; i<adapter.get_chk_list_bool_array().size(); i++ ) {
	    	if ( list[i] == true ) {
	    		checked_num++;
	    	}
	    }
				
		MediaData[] media = new MediaData[checked_num];
		int[] index = new int[checked_num];
		String[] date = new String[checked_num];
		int[] duration = new int[checked_num];

		int pos = 0;
    	for ( int i=0; i<adapter.get_chk_list_bool_array().size(); i++ ) {
    		if ( list[i] == true ) {
    			media[pos] = adapter.getItem(i);
    			if (media[pos] != null) {
    				index[pos] = media[pos].getIndex();
    				date[pos] = adapter.getDate(i) + "/" + adapter.getTime(i);
    				duration[pos] = media[pos].getDuration();
    			} else {
    				pos--;
    			}
    			pos++;
    		}
    	}

    	int downloadset_index = -1;
		int downloadset_duration = -1;
		String downloadset_date = null;
		String downloadset_time = null;


		// The lead index and duration come from the first checked item, while the date and time
		// are read from row 0 of the adapter.
		if (checked_num > 0) {
			downloadset_duration = media[0].getDuration();
			downloadset_index = media[0].getIndex();
	    	downloadset_date = adapter.getDate(0);
	    	downloadset_time = adapter.getTime(0);
		}
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if(pref != null) {

			Resources res = getResources();
			int add = res.getInteger(R.integer.video_length_add);
			// The saved duration setting, 300 when absent, replaces the item's own duration: the
			// stored value times video_length_add plus video_length_min_value.
			int len = pref.getInt(getString(R.string.KEY_PREF_MOV_DURATION), 300);
			downloadset_duration = len*add + res.getInteger(R.integer.video_length_min_value);
		}
		
		CameraConnection.INSTANCE.clearDownloadStatus();
		trans_duration_txt = "00h00m";
		indexfooterView.setTransText(trans_duration_txt);

		Intent intent = new Intent(getApplicationContext(), DownloadActivity.class);
        intent.putExtra(DownloadActivity.KEY_INDEX, downloadset_index);
        intent.putExtra(DownloadActivity.KEY_DURATION, downloadset_duration);
        // Video downloads start at point 0 and always request reduced output. This differs from
        // multiTransfer, which sends -1 and sets the flag by mode.
        intent.putExtra(DownloadActivity.KEY_START_POINT, 0);
        intent.putExtra(DownloadActivity.KEY_DATE, downloadset_date + "/" + downloadset_time);
        intent.putExtra(DownloadActivity.KEY_MULTI_INDEX_KIND, DownloadActivity.DownKind.VIDEO);
        intent.putExtra(DownloadActivity.KEY_MULTI_INDEX, index);
        intent.putExtra(DownloadActivity.KEY_MULTI_INDEX_NUM, checked_num);
        intent.putExtra(DownloadActivity.KEY_MULTI_DATE, date);
        intent.putExtra(DownloadActivity.KEY_MULTI_DURATION, duration);
        intent.putExtra(DownloadActivity.KEY_TYPE, currentMode);
		intent.putExtra(DownloadActivity.KEY_REDUCED, true);

		startActivity(intent);
	}

	/**
	 * Estimates the transfer time of the checked rows and shows it in the footer. It does nothing
	 * for stills and requires every checked row to have an item.
	 */
	public void trans_draw() {
		if (currentMode != null && currentMode.equals("StillImageIndex")) {
			return;
		}
		ArrayList<Boolean> list = adapter.get_chk_list_bool_array();
		int sum = 0;
		for(int i=0; i<adapter.get_chk_list_bool_array().size(); i++){
			if(list.get(i) == true){
				MediaData media = adapter.getItem(i);
				sum = sum + media.getDuration();
			}
		}

		if ( indexfooterView != null) {



			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String reso = pref.getString(getString(R.string.KEY_PREF_TRANS_RESO), "640x360");

			int individual_trans_time_seconds = 0;

			// Seconds of footage are scaled by 1.3 at 640x360, otherwise by 1.8 on a direct
			// connection and 2.3 on any other. The result is truncated to int, so 100 s at 640x360
			// gives 130.
			if(reso.equals("640x360") ){
				individual_trans_time_seconds = (int) (sum * 1.3);
			}else{
				if(connect_kind == CameraConnection.CONNECT_KIND.DIRECT){
					individual_trans_time_seconds = (int) (sum * 1.8);
				}else{
					individual_trans_time_seconds = (int) (sum * 2.3);

				}

			}


			// Below 1 second shows 00h00m, and from 1 to 61 seconds shows 00h01m. Larger values
			// are split into hours and minutes, with any leftover seconds rounded up to a whole
			// minute.
			if(individual_trans_time_seconds < 1){
				trans_duration_txt = "00h00m";
			}else{
				if(individual_trans_time_seconds > 61){
					int temp_sec = individual_trans_time_seconds;
					int temp_hour = 0;
					if(temp_sec >= 60*60){
						temp_hour = temp_sec / 3600;
					}
					// Minutes are counted from the seconds left after the hours. For example, 130
					// s gives 0 h and 2 min, and the 10 leftover seconds raise that to 00h03m.
					// Likewise 4000 s gives 1 h, then 400 s gives 6 min plus 40 s, shown as
					// 01h07m.
					int temp_min = temp_sec - temp_hour*3600;
					if( temp_min > 61){
						temp_min = temp_min / 60;
					}else{
						temp_min = 0;
					}

					if(temp_sec - temp_hour*3600 - temp_min*60 > 0){
						temp_min = temp_min +1;
					}

					if(temp_hour < 10){
						trans_duration_txt ="0"+temp_hour+"h";
					}else{
						trans_duration_txt =temp_hour+"h";
					}
					if(temp_min < 10){
						trans_duration_txt += "0"+temp_min+"m";
					}else{
						trans_duration_txt += temp_min+"m";
					}

				}else{
					trans_duration_txt ="00h01m";
				}
			}
			indexfooterView.setTransText(trans_duration_txt);
		}
	}

	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		MediaIndexAdapter adapter = (MediaIndexAdapter) l.getAdapter();
		
		if ( adapter != null ) {
			// Toggles the tapped row's checkbox. The transfer button is enabled while at least one
			// row stays checked.
			adapter.set_checkbox( position, v );
		}
		if ( adapter != null && adapter.checked_num() < 1 ) {
			indexfooterView.setTransButton( false );
		} else {
			indexfooterView.setTransButton( true );
		}
	}

	public void onClickCameraName(final View view) {
		// Renaming is skipped for the camera versions matching the C3Z, C6B and C7B resource
		// values.
		if ( CameraConnection.INSTANCE.getHelloInfo().getData().getCamVer() == getResources().getInteger(R.integer.camera_version_C3Z) ||
				CameraConnection.INSTANCE.getHelloInfo().getData().getCamVer() == getResources().getInteger(R.integer.camera_version_C6B) ||
				CameraConnection.INSTANCE.getHelloInfo().getData().getCamVer() == getResources().getInteger(R.integer.camera_version_C7B)
		) return;
		
		final EditText editView = new EditText(IndexActivity.this);
	    editView.setText( new CameraNameAccess().getCameraName(getApplicationContext()) );
		// Names longer than 20 characters are cut off while typing. On confirm, the name is saved
		// and then read back for the header, so the header shows what CameraNameAccess stored.
		InputFilter lengthFilter = new InputFilter.LengthFilter(20);
		editView.setFilters(new InputFilter[]{lengthFilter});
		new AlertDialog.Builder(IndexActivity.this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(R.string.SS189)
			.setView(editView)
			.setPositiveButton(R.string.SS194, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String name = editView.getText().toString();
					new CameraNameAccess().setCameraName(name, getApplicationContext());
					indexheaderView.set_camera_name( new CameraNameAccess().getCameraName(getApplicationContext()) );
				}
			})
			.setNegativeButton(R.string.SS17, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			})
			.show();
	}

	/**
	 * Applies a camera status to the list. It returns true when the index is already in or has
	 * been moved to that mode, and returns false, finishing the activity, on null input, Monitor
	 * or any unknown mode.
	 */
	protected boolean actionCameraStatus( String camMode, final String indexVideoFormat ){
		if ( camMode == null || indexVideoFormat == null ) {
			finish();
			return false;
		}
		
		// The same mode and format need no work, which is how the status that first started the
		// index in onCameraStatus passes without a restart.
		if ( camMode.equals(currentMode) && indexVideoFormat.equals(currentFormat) ) {
			return true;
		}
		if(camMode.equals("Monitor") ) {
		}else if (camMode.equals("StillImageIndex")) {
	        	// A new index mode is recorded before setEnableButton, so its setMode call
	        	// highlights the new tab. For example, VideoIndexMP4 arriving while VideoIndex is
	        	// current clears the list and restarts MediaIndex with the new mode.
	        	currentMode = camMode;
		        currentFormat = indexVideoFormat;
		        
				setEnableButton(true);

				if (adapter != null) {
					adapter.clear();
					if (progressBar != null) {
						progressBar.setVisibility(View.VISIBLE);
					}
					if (progressText != null) {
						progressText.setVisibility(View.GONE);
					}
				} else {
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					if (progressText != null) {
						progressText.setText(R.string.SS44);
						progressText.setVisibility(View.VISIBLE);
					}
				}
		        if (mediaIndex != null) {
		        	mediaIndex.restart(currentMode, currentFormat);
		        }
		        return true;
	        } else if ( camMode.equals("VideoIndex") || 
	        			camMode.equals("VideoIndexMP4") || 
	        			camMode.equals("VideoIndexIframe") ) {
	        	currentMode = camMode;
		        currentFormat = indexVideoFormat;
		        
				setEnableButton(true);

				if (adapter != null) {
					adapter.clear();
					if (progressBar != null) {
						progressBar.setVisibility(View.VISIBLE);
					}
					if (progressText != null) {
						progressText.setVisibility(View.GONE);
					}
				} else {
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					if (progressText != null) {
						progressText.setText(R.string.SS44);
						progressText.setVisibility(View.VISIBLE);
					}
				}
		        if (mediaIndex != null) {
		        	mediaIndex.restart(currentMode, currentFormat);
		        }
		        return true;
			}else {	
				finish();
			}
		return false;
	}
	
	/**
	 * Locks or unlocks the adapter and header and shows the index spinner while locked. The tab
	 * buttons then follow setMode for currentMode, not the enable flag.
	 */
	private void setEnableButton( final boolean enable ) {
		if (adapter != null) {
			adapter.setEnabled(enable);
		}

		if (index_progressBar != null) {
			if ( enable == true ){
				index_progressBar.setVisibility(View.INVISIBLE);
			} else {
				index_progressBar.setVisibility(View.VISIBLE);
			}
		}
		
		if (indexheaderView != null) {
			indexheaderView.setEnabled(enable);
		}
		
		setMode(currentMode);
	}

	/**
	 * Returns the same layout resource that onCreate passes to setContentView.
	 */
	public int getContentViewId() {
		return R.layout.media_index;
	}

}
