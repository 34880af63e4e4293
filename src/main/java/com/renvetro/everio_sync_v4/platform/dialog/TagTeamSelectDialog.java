/*
 * Lets the user pick two teams for singles or four for doubles from a list of official names.
 * onPrepare, normally run from the prepare callback in onCreate, sets up four name buttons and a
 * singles/doubles radio group. Tapping a button opens a second, single-choice list dialog that
 * writes the chosen name back to that button. Every change re-runs checkDuplicateName, which
 * disables the positive button while names clash. The positive button reports the four button
 * texts and the radio selection to the team-selected listener, and dismissing this dialog also
 * closes the list dialog.
 */
package com.renvetro.everio_sync_v4.platform.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renvetro.everio_sync_v4.R;

public class TagTeamSelectDialog extends AlertDialog
implements View.OnClickListener, DialogInterface.OnClickListener, RadioGroup.OnCheckedChangeListener {
    //	======================================================================
    //	constants
    //	======================================================================
    private final static String	TAG = "TagTeamSelectDialog";
    private final static boolean D = false;

    //	======================================================================
    //	fields
    //	======================================================================
    public boolean mIsDoubles;
    /**
     * Index 0..3 of the button whose list dialog is open; a list item click writes to mBtTeam at
     * this index.
     */
    private int mWhichTeam;
    private TeamListAdapter mAdapter;
    /**
     * Built lazily on the first button tap and reused for every later tap.
     */
    private AlertDialog mDlgTeamList = null;
    private OnTeamSelectedListener mTeamSelectedListener;
    private OnPrepareAlertDialogListener mPrepareAlertDialogListener;

    public Button[]			mBtTeam;
    public RadioGroup		mRgSinglesDoubles;
    private View contentView;

    //	======================================================================
    //	public methods
    //	======================================================================
    /**
     * constructor
     * @param context
     */
    public TagTeamSelectDialog(@NonNull Context context) {
        super(context);

        contentView = ((LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.tag_dlg_teamselect, null);
        setView(contentView);

        setIcon(0);
        setTitle(R.string.SS300);

        // @formatter:off
        String stOk		= (String)getContext().getText(R.string.SS16);
        String stCancel	= (String)getContext().getText(R.string.SS17);
        setButton(BUTTON_POSITIVE, stOk, this);
        setButton(BUTTON_NEGATIVE, stCancel, (OnClickListener)null);
        // @formatter:on
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the prepare callback runs at once. On restore it is posted 100 ms
        // later on the current thread, so it runs after the current call chain has finished.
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
                        mPrepareAlertDialogListener.OnPrepareAlertDialog(TagTeamSelectDialog.this);
                    }
                }
            }, 100);
        }
    }

    /**
     * Must run after onCreate, since views are found in the installed content and
     * checkDuplicateName needs the positive button. Each given name is looked up in officialTeams.
     * A name that is not found falls back to the list entry at the button's own index, so an
     * unknown team1 shows officialTeams[1]. If there are fewer official names than that index,
     * getItem returns null and the button shows no text.
     */
    public void onPrepare(String[] officialTeams, String team0, String team1, String team2, String team3, boolean showDoubles, boolean isDoubles) {
        int position0,position1,position2,position3;

        // Assigns views into the fields

        mBtTeam	= new Button [4];
        mBtTeam [0]	= findViewById(R.id.Button_TeamName00);
        mBtTeam [1]	= findViewById(R.id.Button_TeamName01);
        mBtTeam [2]	= findViewById(R.id.Button_TeamName02);
        mBtTeam [3]	= findViewById(R.id.Button_TeamName03);

        TextView[] tvTeams	= new TextView[2];
        tvTeams[0] = findViewById(R.id.TextView_TeamName00);
        tvTeams[1] = findViewById(R.id.TextView_TeamName01);
        mRgSinglesDoubles	= findViewById(R.id.RadioGroup_SinglesDoubles);

        // Set receipt components
        mBtTeam [0]	.setOnClickListener(this);
        mBtTeam [1]	.setOnClickListener(this);
        mBtTeam [2]	.setOnClickListener(this);
        mBtTeam [3]	.setOnClickListener(this);
        mRgSinglesDoubles	.setOnCheckedChangeListener(this);

        // Initializes the team list adapter
        mAdapter = new TeamListAdapter(getContext(), officialTeams);

        // Initializes buttons of the team name
        position0 = mAdapter.getPosition(team0);
        position1 = mAdapter.getPosition(team1);
        position2 = mAdapter.getPosition(team2);
        position3 = mAdapter.getPosition(team3);
        if (position0 < 0)	position0 = 0;
        if (position1 < 0)	position1 = 1;
        if (position2 < 0)	position2 = 2;
        if (position3 < 0)	position3 = 3;
        mBtTeam [0]	.setText(mAdapter.getItem(position0));
        mBtTeam [1]	.setText(mAdapter.getItem(position1));
        mBtTeam [2]	.setText(mAdapter.getItem(position2));
        mBtTeam [3]	.setText(mAdapter.getItem(position3));

        //	modifies view depending on singles/doubles
        if (showDoubles) {
            // doubles
            mRgSinglesDoubles	.setVisibility(View.VISIBLE);
            mBtTeam [2]	.setVisibility(View.VISIBLE);
            mBtTeam [3]	.setVisibility(View.VISIBLE);
            tvTeams[0].setVisibility(View.GONE);
            tvTeams[1].setVisibility(View.INVISIBLE);
            setTitle(R.string.SS415);
        } else {
            // singles
            mRgSinglesDoubles	.setVisibility(View.GONE);
            mBtTeam [2]	.setVisibility(View.GONE);
            mBtTeam [3]	.setVisibility(View.GONE);
            tvTeams[0].setVisibility(View.VISIBLE);
            tvTeams[1].setVisibility(View.VISIBLE);
            setTitle(R.string.SS300);
        }

        // Sets the result of singles/doubles
        int checkedId= isDoubles ?
            R.id.RadioButton_Doubles :
            R.id.RadioButton_Singles;
        // check() fires onCheckedChanged when it changes the selection, and that callback sets
        // mIsDoubles and the enabled state of buttons 2 and 3. If the group already had this id
        // checked, no callback runs.
        mRgSinglesDoubles	.check(checkedId);

        // Modify the button enabled / disabled
        if (!isDoubles) {
            // Disables buttons 2 and 3 for singles whether or not check() fired the listener; in
            // doubles mode they keep their current enabled state.
            mBtTeam [2]	.setEnabled(false);
            mBtTeam [3]	.setEnabled(false);
        }

        // Checks if there is a duplicate team name
        checkDuplicateName();
    }
    /**
     * registers the callback method which occurs when a team is selected.
     * @param l
     */
    public void setOnTeamSelectedListener(OnTeamSelectedListener l) {
        mTeamSelectedListener = l;
    }

    public interface OnPrepareAlertDialogListener {
        public void OnPrepareAlertDialog(TagTeamSelectDialog dialog);
    }

    public void setOnPrepareAlertDialogListener(OnPrepareAlertDialogListener l) {
        mPrepareAlertDialogListener = l;
    }

    /**
     * Closes the team list too, so it never stays on screen after this dialog is gone.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mDlgTeamList != null) {
            mDlgTeamList.dismiss();
        }
    }

    //	======================================================================
    //	event handlers
    //	======================================================================
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // One listener serves both dialogs, so the dialog argument separates a list pick from a
        // button press on this dialog.
        if (dialog == mDlgTeamList) {
            // List item clicks arrive with which set to the item position, 0 or more; other values
            // return without touching the buttons.
            if (which >= 0) {
                // sets a selected team name
                String teamName = (mAdapter != null) ?
                    mAdapter.getItem(which) :
                    null;
                mBtTeam [mWhichTeam].setText(teamName);

                // Checks if there is a duplicate team name
                checkDuplicateName();
                // Closes only the list, leaving this dialog open for further picks.
                dialog.dismiss();
            }
            return;
        } else {
            if (dialog == this && which == BUTTON_POSITIVE) {
                // If the decided button is pressed
                String team0 = (String)mBtTeam[0].getText();
                String team1 = (String)mBtTeam[1].getText();
                String team2 = (String)mBtTeam[2].getText();
                String team3 = (String)mBtTeam[3].getText();
                boolean isDoubles= (mRgSinglesDoubles.getCheckedRadioButtonId() == R.id.RadioButton_Doubles);

                if (mTeamSelectedListener != null) {
                    mTeamSelectedListener.OnTeamSelected(team0, team1, team2, team3, isDoubles);
                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        // An unknown view id falls back to slot 0.
        int viewId = view.getId();
        switch (viewId) {
        case R.id.Button_TeamName00:
            mWhichTeam = 0;
            break;
        case R.id.Button_TeamName01:
            mWhichTeam = 1;
            break;
        case R.id.Button_TeamName02:
            mWhichTeam = 2;
            break;
        case R.id.Button_TeamName03:
            mWhichTeam = 3;
            break;
        default:
            mWhichTeam = 0;
            break;
        }

        // Displays the team name list dialog.
        if (mDlgTeamList == null) {
            // The adapter and initial position are given to the single-choice items only here;
            // later taps reset them below.
            mDlgTeamList = new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(mAdapter, getPosition(mWhichTeam), this)
                .create();
        }

        ListView listView = mDlgTeamList	.getListView();
        // Re-setting the adapter and the checked item on every tap makes the list show the tapped
        // button's current name rather than the previous pick.
        listView.setAdapter(mAdapter);
        int position = getPosition(mWhichTeam);
        listView.setItemChecked(position, true);
        listView.setSelection(position);
        mDlgTeamList	.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Doubles enables buttons 2 and 3 and widens the duplicate check to all four names;
        // singles disables them and compares only buttons 0 and 1.
        mIsDoubles= (checkedId == R.id.RadioButton_Doubles);

        // Modify the button enabled / disabled
        mBtTeam [2].setEnabled(mIsDoubles);
        mBtTeam [3].setEnabled(mIsDoubles);

        // Checks if there is a duplicate team name
        checkDuplicateName();
    }

    //	======================================================================
    //	classes and interfaces
    //	======================================================================
    public static interface OnTeamSelectedListener {
        public void OnTeamSelected(String team0, String team1, String team2, String team3, boolean isDoubles);
    }

    /**
     * Rows use the platform single-choice layout. getItem turns an out-of-range position into null
     * instead of an exception, and onPrepare relies on this when the official list is shorter than
     * four.
     */
    private static class TeamListAdapter extends ArrayAdapter<String> {

        TeamListAdapter(Context context, String[] teamNames) {
            super(context, android.R.layout.select_dialog_singlechoice, teamNames);
        }

        @Override
        public String getItem(int position) {
            try {
                return super.getItem(position);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        }
    }

    //	======================================================================
    //	private methods
    //	======================================================================
    private int getPosition(int index) {
        // Returns the list position of the name on button index. It returns 0 when there is no
        // adapter or the index is outside 0..3, and -1 from ArrayAdapter when the name is not in
        // the list.
        int position;
        try {
            String team = (String)mBtTeam[index].getText();
            position = (mAdapter != null)  ?
                mAdapter.getPosition(team) :
                0;
        } catch (ArrayIndexOutOfBoundsException e) {
            position = 0;
        }

        return position;
    }


    /**
     * Singles compares only buttons 0 and 1; doubles checks all six pairs. For example, doubles
     * with A, B, A, C matches team0 with team2 and disables the button, while singles with A, B
     * ignores buttons 2 and 3. Names are compared with equals, so names differing only in case
     * count as distinct.
     */
    private void	checkDuplicateName() {
        String	team0 = (String)mBtTeam [0]	.getText();
        String	team1 = (String)mBtTeam [1]	.getText();
        String	team2 = (String)mBtTeam [2]	.getText();
        String	team3 = (String)mBtTeam [3]	.getText();

        boolean	hasDuplication;
        if (!mIsDoubles) {
            // singles
            hasDuplication = (team0 == null || team1 == null || team0.equals(team1));
        } else {
            // doubles
            hasDuplication = (team0 == null || team1 == null || team2 == null || team3 == null
                || team0.equals(team1) || team0.equals(team2) || team0.equals(team3)
                || team1.equals(team2) || team1.equals(team3) || team2.equals(team3));
        }

        // decide button on invalidity
        Button btn = getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setEnabled(!hasDuplication);
    }

}
