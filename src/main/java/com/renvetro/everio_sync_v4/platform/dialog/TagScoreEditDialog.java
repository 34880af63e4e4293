/*
 * Shows an editable score board for two teams. The caller fills it through onPrepare, normally
 * from the prepare callback fired in onCreate, and the positive button parses the four fields and
 * passes them to the decide callback. Set and score values are clamped for display, while the raw
 * originals are kept as fallbacks for unreadable input. After show(), a message to a handler built
 * on the constructing thread opens the soft keyboard on the first score field. Gaining focus on
 * any of the four fields selects its whole text, so typing replaces it.
 */
package com.renvetro.everio_sync_v4.platform.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renvetro.everio_sync_v4.R;

import java.lang.ref.WeakReference;

public class TagScoreEditDialog extends AlertDialog
implements DialogInterface.OnClickListener, View.OnFocusChangeListener {

    private final static String	TAG = "TagScoreEditDialog";
    private final static boolean D = false;
    private final static int SHOW = 0;

    /**
     * Self reference captured in onCreate for the delayed prepare runnable.
     */
    private TagScoreEditDialog dialog;

    public EditText [] mEtSet;
    public EditText [] mEtScore;
    /**
     * Unclamped values passed to onPrepare; getInt returns them when a field cannot be parsed.
     */
    private int mOrgScore0;
    private int mOrgScore1;
    private int mOrgSet0;
    private int mOrgSet1;

    /**
     * Created at construction, so it handles messages on the looper of the thread that built the
     * dialog; it holds the dialog only through a weak reference.
     */
    private Handler	mHandler = new SoftInputHandler(this);
    private OnDecideListener mDecideListener;
    private OnPrepareAlertDialogListener mPrepareAlertDialogListener;

    public TagScoreEditDialog(@NonNull Context context) {
        super(context);
        // The layout is only attached here; its views are looked up later in onPrepare, once
        // onCreate has installed the content.
        setView(getLayoutInflater().inflate(R.layout.tag_dlg_scoreedit, null));
        setIcon(0);
        setTitle(R.string.SS311);

        String stOk		= (String)getContext().getText(R.string.SS322);
        String stCancel	= (String)getContext().getText(R.string.SS17);
        setButton(BUTTON_POSITIVE, stOk, this);
        // A null listener on the negative button still closes the dialog, since AlertDialog
        // buttons dismiss after any click handling.
        setButton(BUTTON_NEGATIVE, stCancel, (OnClickListener)null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dialog = this;
        super.onCreate(savedInstanceState);
        // On first creation the prepare callback runs synchronously, so the fields are filled
        // before the dialog appears. On restore from saved state it is instead posted 100 ms later
        // on the current thread's handler, so it runs after the current call chain has returned.
        if(savedInstanceState == null) {
            if(mPrepareAlertDialogListener != null) {
                mPrepareAlertDialogListener.OnPrepareAlertDialog(this);
            }
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mPrepareAlertDialogListener != null) {
                        mPrepareAlertDialogListener.OnPrepareAlertDialog(dialog);
                    }
                }
            }, 100);
        }
    }

    /**
     * Fills the dialog and must run after onCreate, since every view is found with findViewById on
     * the installed content. Sets are shown clamped to 0..99 and scores to 0..999, while the mOrg
     * fields keep the raw arguments. For example, set0 = 120 and score1 = -4 show as 99 and 0, but
     * if the user empties those fields the decide callback still receives 120 and -4.
     */
    public void onPrepare(boolean isWithSet, String team0, int set0, int score0, String team1, int set1, int score1) {
        TextView[] tvTeams	= new TextView[2];
        TextView[] tvName	= new TextView[2];

        tvTeams[0] = findViewById(R.id.TextView_TeamName00);
        tvTeams[1] = findViewById(R.id.TextView_TeamName01);
        mEtScore = new EditText [2];
        mEtScore[0] = findViewById(R.id.EditText_Score00);
        mEtScore[1] = findViewById(R.id.EditText_Score01);
        mEtSet = new EditText [2];
        mEtSet[0] = findViewById(R.id.EditText_Set00);
        mEtSet[1] = findViewById(R.id.EditText_Set01);
        tvName[0] = findViewById(R.id.TextView_Score);
        tvName[1] = findViewById(R.id.TextView_Set);

        mOrgSet0 = set0;
        mOrgSet1 = set1;
        mOrgScore0 = score0;
        mOrgScore1 = score1;
        // セットのチェック＆修正
        if (set0 < 0) {
            set0 = 0;
        } else if (99 < set0) {
            set0 = 99;
        }
        if (set1 < 0) {
            set1 = 0;
        } else if (99 < set1) {
            set1 = 99;
        }
        // スコアのチェック＆修正
        if (score0 < 0) {
            score0 = 0;
        } else if (999 < score0) {
            score0 = 999;
        }
        if (score1 < 0) {
            score1 = 0;
        } else if (999 < score1) {
            score1 = 999;
        }

        tvTeams[0].setText(team0);
        tvTeams[1].setText(team1);
        mEtScore[0].setText(String.valueOf(score0));
        mEtScore[1].setText(String.valueOf(score1));
        mEtSet[0].setText(String.valueOf(set0));
        mEtSet[1].setText(String.valueOf(set1));
        // isWithSet only toggles visibility. The set fields are still filled and still read on
        // decide, so hidden sets pass through as their clamped values.
        if (isWithSet) {
            mEtSet[0].setVisibility(View.VISIBLE);
            mEtSet[1].setVisibility(View.VISIBLE);
            tvName[0].setVisibility(View.VISIBLE);
            tvName[1].setVisibility(View.VISIBLE);
        } else {
            mEtSet[0].setVisibility(View.GONE);
            mEtSet[1].setVisibility(View.GONE);
            tvName[0].setVisibility(View.GONE);
            tvName[1].setVisibility(View.GONE);
        }
        // Selects all entered characters
        mEtScore[0].requestFocus();
        mEtScore[0].selectAll();

        // registers event handler
        mEtScore[0].setOnFocusChangeListener(this);
        mEtScore[1].setOnFocusChangeListener(this);
        mEtSet[0].setOnFocusChangeListener(this);
        mEtSet[1].setOnFocusChangeListener(this);
    }


    //	==========================================================================================
    //	event handlers
    //	==========================================================================================
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which != BUTTON_POSITIVE) {
            return;
        }

        // Reads all four fields even when the set fields are hidden. Each field falls back to its
        // original argument if the text is empty or not an integer. Typed values are not clamped
        // again, so 1500 typed in a score field reaches the listener as 1500.
        int set0 = getInt(mEtSet[0], mOrgSet0);
        int set1 = getInt(mEtSet[1], mOrgSet1);
        int score0 = getInt(mEtScore[0], mOrgScore0);
        int score1 = getInt(mEtScore[1], mOrgScore1);
        if (mDecideListener != null) {
            mDecideListener.OnDecide(set0, score0, set1, score1);
        }
    }

    //	==========================================================================================
    //	event handlers
    //	==========================================================================================
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only the four input fields are matched by id; gaining focus selects all text, and losing
        // focus does nothing.
        int viewId = view.getId();
        if (   viewId == mEtScore[0].getId() || viewId == mEtScore[1].getId()
            || viewId == mEtSet[0].getId()   || viewId == mEtSet[1].getId()) {
            if (hasFocus) {
                ((EditText)view).selectAll();
            }
        }
    }

    //	==========================================================================================
    //	classes and interfaces
    //	==========================================================================================
    /**
     * type definition of a callback method.<br>
     * (called when the decide button is clicked.)
     */
    public interface OnDecideListener {
        public void OnDecide(int set0, int score0, int set1, int score1);
    }

    public void setOnDecideListener(OnDecideListener l) {
        mDecideListener = l;
    }

    public interface OnPrepareAlertDialogListener {
        public void OnPrepareAlertDialog(TagScoreEditDialog dialog);
    }

    public void setOnPrepareAlertDialog(OnPrepareAlertDialogListener l) {
        mPrepareAlertDialogListener = l;
    }

    //	==========================================================================================
    //	public methods
    //	==========================================================================================
    @Override
    public void show() {
        // The keyboard request is queued as a message rather than made directly, so it runs after
        // show() has returned.
        super.show();
        mHandler.obtainMessage(SHOW).sendToTarget();
    }

    //	==========================================================================================
    //	private methods
    //	==========================================================================================
    void showSoftInput() {
        // Does nothing if the system has no input method service or if onPrepare has not yet
        // created the field arrays.
        InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            if(mEtScore != null) {
                inputMethodManager.showSoftInput(mEtScore[0], 0);
            }
        }
    }

    // Parses the field as an integer, falling back to org when it cannot be read
    private int getInt(EditText et, int org) {
        // Integer.valueOf throws NumberFormatException for text such as "", "12a" or a number
        // beyond int range, and all of these yield org; a null EditText also yields org.
        try {
            return Integer.valueOf(et.getText().toString());
        } catch (NullPointerException e) {
            return org;
        } catch (NumberFormatException e) {
            return org;
        }
    }

    //	======================================================================
    //	classes and interfaces
    //	======================================================================

    /**
     * This class is Handler to receive message.<br>
     */
    private static class SoftInputHandler extends Handler {
        // fields
        private WeakReference<TagScoreEditDialog> mParent;

        SoftInputHandler(TagScoreEditDialog parent) {
            // The weak reference keeps a queued message from holding the dialog alive.
            mParent = new WeakReference<TagScoreEditDialog>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            // SHOW is the only message id acted on; others are ignored.
            switch (msg.what) {
            case SHOW:
                mParent.get().showSoftInput();
                break;
            default:
                break;
            }
        }
    }
}
