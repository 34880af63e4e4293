/*
 * Shows a marker button that, when pressed, sends a marker tag id to the camera through the
 * CameraConnection singleton and shows a second button image for five seconds. The button then
 * stays disabled until a TagAction status report enables it again. TagAction reports arrive
 * through the callback methods: successful status summaries are posted through a Handler to
 * onDispStatusModified, and failures show a one-button alert. The host must call
 * setHttpClientString before onResume, then onResume, onPause and onDestroy from its own
 * lifecycle, because onResume creates the timer that onClick and onPause use.
 */
package com.renvetro.everio_sync_v4.platform.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.renvetro.everio_sync_v4.CameraConnection;
import com.renvetro.everio_sync_v4.R;
import com.renvetro.everio_sync_v4.middle.TagAction;
import com.renvetro.everio_sync_v4.platform.data.TagTypes;
import com.renvetro.everio_sync_v4.platform.dialog.ButtonDialogInterface;
import com.renvetro.everio_sync_v4.platform.dialog.OneButtonAlertDialogFragment;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener, dialog result target and TagAction callback; the context it is
 * built with must be an Activity, and an AppCompatActivity for the alerts, because both are cast
 * from it.
 */
public class TagMarkView extends RelativeLayout implements View.OnClickListener, ButtonDialogInterface, View.OnTouchListener, TagAction.Callback {
    /**
     * Log tag.
     */
    private static final String TAG = "EVERIO TagMarkView";
    private static final boolean D = false;

    ImageButton mBtMark;
    ImageButton mBtMark2;
    Context context;

    private Timer mMarkTimer;

    /**
     * Action for tagging.
     */
    private TagAction mTagAction;

    /**
     * Handler to notify Activity of callback.
     */
    private Handler mHandler;

    /**
     * Moves TagAction reports onto the Looper of the thread that built the view, holding the view
     * only weakly so queued messages do not keep it alive; handleMessage acts only on STATE
     * messages.
     */
    private static class TagActionHandler extends Handler {
        public static final int STATE = 0;
        public static final int TAG   = 1;

        private WeakReference<TagMarkView> mRef;

        TagActionHandler(TagMarkView view) {
            mRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg != null && msg.what == STATE){
                mRef.get().onDispStatusModified((TagTypes.TagStatus) msg.obj);
            }
        }
    }

    public TagMarkView(Context context) {
        this(context, null);
    }

    public TagMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mHandler = new TagActionHandler(this);

        View view = View.inflate(context, R.layout.tag_mark, this);
        this.context = context;
        onCreate(view);
    }


    protected void onCreate(View view) {

        mBtMark = findViewById(R.id.Button_Mark);
        mBtMark2 = findViewById(R.id.Button_Mark2);
        mBtMark.setOnClickListener(this);
        // Starts disabled; only a status summary with isEnabledMarkButton set, delivered through
        // onDispStatusModified, turns it on.
        mBtMark.setEnabled(false);

    }

    /**
     * Initialize.
     */
    public void setHttpClientString() {

        /*
         * Create tag action.
         */
        mTagAction = new TagAction(this, false);
        // Must run before onResume, since onResume and onPause skip start and stop while
        // mTagAction is still null.
        mTagAction.setLoadingInterval(getContext().getResources().getInteger(R.integer.tag_loading_interval));
    }


    /**
     * Called from Activity of onResume.
     */
    public void onResume() {
        // A fresh Timer each time, because onPause cancels the previous one and a cancelled Timer
        // cannot schedule tasks.
        mMarkTimer = new Timer();
        mBtMark.setVisibility(VISIBLE);
        mBtMark2.setVisibility(GONE);
        if (mTagAction != null) {
            mTagAction.start();
        }
    }

    /**
     * Called from Activity of onPause.
     */
    public void onPause() {
        mMarkTimer.cancel();
        if (mTagAction != null) {
            mTagAction.stop();
        }
    }

    /**
     * Called from Activity of onDestroy.
     */
    public void onDestroy() {
        mTagAction = null;
    }

    @Override
    public void onClick(View v) {
        // The tag id defaults to the connection's TID check value; for a C3Z camera, the marking
        // type chosen in preferences (default name Free) replaces it, and a stored name that
        // matches no MarkType constant keeps the default.
        if(v.getId() == R.id.Button_Mark){
            //タグ
            Integer tid = CameraConnection.INSTANCE.getTID_CHECK();
            //C3-フリー
            if(CameraConnection.INSTANCE.getHelloInfo().getData().getCamVer() == getResources().getInteger(R.integer.camera_version_C3Z)){
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                if (sp != null) {
                    String markName = sp.getString(getResources().getString(R.string.KEY_PREF_MARKING),"Free");
                    try {
                        tid = TagTypes.MarkType.valueOf(markName).getTid();
                    } catch (IllegalArgumentException e){}
                }
            }
            CameraConnection.INSTANCE.putMarker(tid);
            mBtMark2.setVisibility(VISIBLE);
            mBtMark.setVisibility(GONE);
            // After 5000 ms the Timer thread swaps the buttons back, posting the change to the UI
            // thread because views may only be changed there.
            mMarkTimer.schedule(new TimerTask(){
                @Override
                public void run() {
                    Log.d(TAG, "onClick Mark GONE");
                    ((Activity)context).runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            mBtMark2.setVisibility(GONE);
                            mBtMark.setVisibility(VISIBLE);
                        }
                    });

                }
            }, 5000);
            // Stays disabled after a mark until the next successful status summary re-enables it.
            mBtMark.setEnabled(false);
        }
    }

    @Override
    public void onDialogResult(int requestCode, int result, byte[] data) {}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onError(int type, int level) {
        Activity activity = (Activity)getContext();
        // Skips the alert when the Activity is finishing; otherwise shows SS306 with this view as
        // the dialog callback, whose onDialogResult does nothing.
        if(activity.isFinishing()){
            return;
        }
        OneButtonAlertDialogFragment dialog = OneButtonAlertDialogFragment.Companion.newInstance(this, getContext().getString(R.string.SS306));
        AppCompatActivity baseActivity = (AppCompatActivity) getContext();
        if(baseActivity != null){
            dialog.show(baseActivity.getSupportFragmentManager(), "TAG");
        }
    }

    @Override
    public void onStatusModified(boolean success, TagTypes.TagStatus summary) {
        if(!success){
            Activity activity = (Activity)getContext();
            if(activity.isFinishing()){
                return;
            }
            OneButtonAlertDialogFragment dialog = OneButtonAlertDialogFragment.Companion.newInstance(this, getContext().getString(R.string.SS306));
            AppCompatActivity baseActivity = (AppCompatActivity) getContext();
            if(baseActivity != null){
                dialog.show(baseActivity.getSupportFragmentManager(), "TAG");
            }
        }else{
            if (summary != null) {
                // Success with a summary is posted as a STATE message so the button state changes
                // on the handler's thread; a null summary changes nothing.
                mHandler.obtainMessage(TagActionHandler.STATE, summary).sendToTarget();
            }
        }
    }

    @Override
    public void onTagging(boolean success, TagAction.ActionType actionType) {
        if(!success){
            Activity activity = (Activity)getContext();
            if(activity.isFinishing()){
                return;
            }
            OneButtonAlertDialogFragment dialog = OneButtonAlertDialogFragment.Companion.newInstance(this, getContext().getString(R.string.SS306));
            AppCompatActivity baseActivity = (AppCompatActivity) getContext();
            if(baseActivity != null){
                dialog.show(baseActivity.getSupportFragmentManager(), "TAG");
            }
            return;
        }
        if (actionType != null) {
            // Posted as a TAG message, which handleMessage does not act on.
            mHandler.obtainMessage(TagActionHandler.TAG, actionType).sendToTarget();
        }

    }


    public void onDispStatusModified(TagTypes.TagStatus summary) {
        mBtMark.setEnabled(summary.isEnabledMarkButton);
    }

    public void stopDelayEffect(){
        // Only shows the first button; the second button's visibility is left as it was.
        if (mBtMark != null)
            mBtMark.setVisibility(VISIBLE);
    }

}
