/*
 * Edits the name of one player: either a tennis player kept as its own TagDatabase record, or one
 * entry in a team's players array, chosen by whether the team id extra equals -1. onCreate reads
 * the intent extras, loads or creates the player, snapshots it as the original and shows a
 * single-row list. Tapping the row opens a text input whose result updates the player, the row and
 * the Save button. Save and Delete write through TagDatabase and, in tennis mode, also rewrite the
 * preference slots that held the original name, then finish with RESULT_OK. Camera callbacks are
 * ignored except a disconnect, which shows an alert.
 */
package com.renvetro.everio_sync_v4.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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
import com.renvetro.everio_sync_v4.platform.database.TagDatabase;
import com.renvetro.everio_sync_v4.platform.dialog.ButtonDialogInterface;
import com.renvetro.everio_sync_v4.platform.dialog.OneButtonAlertDialogFragment;
import com.renvetro.everio_sync_v4.platform.dialog.TagTextInputDialog;
import com.renvetro.everio_sync_v4.platform.dialog.TagTextInputDialogFragment;
import com.renvetro.everio_sync_v4.platform.preference.TagPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements the camera callback interface so it can be registered with CameraConnection while
 * shown, and ButtonDialogInterface so dialog button results arrive in onDialogResult.
 */
public class TagSettingPlayerInfoActivity extends AppCompatActivity implements CameraConnectionInterface, ButtonDialogInterface {

    private final static String TAG = "TagSettingPlayerInfoA";
    private final static boolean D = false;

    /**
     * Default for the team id extra; a team id equal to it selects tennis mode, where players are
     * separate database records instead of entries in a team.
     */
    private static final int TENNIS_TEAMID = -1;

    private interface DialogId {
        int EDIT = 0;
    }

    /**
     * Created lazily by whichever of getPlayer, getTennisPlayerList, onClick_Delete or
     * onClick_Save runs first, so all of them share one instance.
     */
    private TagDatabase mDb;
    private boolean mIsTennis;
    private int mTeamId;
    private ListView mListView;
    private PlayerInfoAdapter mPlayerInfoAdapter;
    /**
     * Names of all stored tennis players, read once in onCreate; null outside tennis mode or when
     * the read failed, and then no name counts as taken.
     */
    private String[] mTennisPlayerList;
    private Button mBtSave;
    /**
     * Position of the edited name in the team's players array; read only outside tennis mode, and
     * 0 when the extra is absent.
     */
    private int mPlayerIndex;
    /**
     * Holds the edits made on this screen; after onCreate it is never null.
     */
    private TagDatabase.Player mPlayer;
    /**
     * Copy taken in onCreate before any edit; Save and Delete use its name to find matching
     * preference slots, and isSaveButtonEnabled lets the user keep this name even though it is
     * already in the tennis list.
     */
    private TagDatabase.Player mPlayer_Original;

    private static class Info {
        Info(final String text1, final String text2) {
            this.text1 = text1;
            this.text2 = text2;
        }

        String text1;
        String text2;
    }

    /**
     * Turns each Info into a two-line system list item, the label on top and the player name
     * below.
     */
    private static class PlayerInfoAdapter extends ArrayAdapter<Info> {
        private LayoutInflater mInflater;

        PlayerInfoAdapter(final Context context) {
            super(context, 0, new ArrayList<Info>());
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list supplies one and inflates a new one only when it
            // does not.
            if (convertView == null) {
                //noinspection RedundantCast
                convertView = mInflater.inflate(android.R.layout.simple_list_item_2, (ViewGroup)null);
            }
            TextView textView1 = convertView.findViewById(android.R.id.text1);
            TextView textView2 = convertView.findViewById(android.R.id.text2);
            // The hint is shown while the name is null or empty, so a new player's row is not
            // blank.
            textView2.setHint(R.string.SS364);

            Info info = getItem(position);
            textView1.setText(info.text1);
            textView2.setText(info.text2);

            return convertView;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_teaminfo);
        setTitle(R.string.SS416);

        Button delButton = findViewById(R.id.Button_Delete);

        mBtSave = findViewById(R.id.Button_Save);

        mListView = findViewById(R.id.list_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick((ListView)parent, view, position, id);
            }
        });

        final String playerName;
        final boolean isRemovable;

        Intent intent = getIntent();
        if (intent != null) {
            playerName = intent.getStringExtra(getString(R.string.KEY_EX_TAG_PLAYERNAME));
            mPlayerIndex = intent.getIntExtra(getString(R.string.KEY_EX_TAG_PLAYERINDEX), 0);
            // Without the team id extra, mTeamId falls back to -1 and the screen runs in tennis
            // mode; with no intent at all, mTeamId keeps its field default 0, so the screen is not
            // in tennis mode and the name and removable flag are null and false.
            mTeamId = intent.getIntExtra(getString(R.string.KEY_EX_TAG_TEAMID), TENNIS_TEAMID);
            isRemovable = intent.getBooleanExtra(getString(R.string.KEY_EX_TAG_ISREMOVABLE), false);
        } else {
            playerName = null;
            isRemovable = false;
        }
        mIsTennis = (mTeamId == TENNIS_TEAMID);

        // Only tennis players are looked up; when the lookup finds nothing or fails, or in team
        // mode, a fresh Player carrying just the passed name is used.
        if (this.mIsTennis) {
            mPlayer = getPlayer(playerName);
        }
        if (mPlayer == null) {
            mPlayer = new TagDatabase.Player();
            mPlayer.name = playerName;
        }

        // Taken before any edit so later comparisons see the name as it was on entry.
        mPlayer_Original = mPlayer.copy();

        if (mIsTennis) {
            mTennisPlayerList = getTennisPlayerList();
        }

        delButton.setEnabled(isRemovable);
        // Computed only after the original copy and the tennis name list exist, because
        // isSaveButtonEnabled reads both.
        mBtSave.setEnabled(isSaveButtonEnabled());

        mPlayerInfoAdapter = new PlayerInfoAdapter(this);

        // The list has exactly one row, at index 0; onListItemClick and both decide listeners rely
        // on that index.
        String defaultHint = getString(R.string.SS448);
        Info info = new Info(defaultHint, mPlayer.name);
        mPlayerInfoAdapter.add(info);

        getListView().setAdapter(mPlayerInfoAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes this activity as both arguments on every resume, so callbacks come here whenever
        // this screen is in the foreground.
        CameraConnection.INSTANCE.setCallBack(this, this);
        new IgnoreSleep(this).setSleep();
    }

    private ListView getListView() {
        return mListView;
    }

    public void onClick_Delete(final View view) {
        if (mDb == null) {
            mDb = new TagDatabase(getApplicationContext());
        }

        try {
            if (mIsTennis) {
                // Deletes by the original snapshot, not the edited player, so unsaved renames do
                // not change which record is removed.
                mDb.deletePlayer(mPlayer_Original);

                // Clears every preference slot still holding the original name: four player slots
                // in doubles, otherwise two team-name slots.
                if (mPlayer_Original.name != null) {
                    if (TagPreferenceManager.getIsTennisDoubles(this)) {
                        int playersMax = 4;
                        for (int i = 0; i < playersMax; i++) {
                            if (mPlayer_Original.name.equals(TagPreferenceManager.getLocalTennisPlayer(this, i))) {
                                TagPreferenceManager.setLocalTennisPlayer(this, i, null);
                            }
                        }
                    } else {
                        int teamsMax = 2;
                        for (int i = 0; i < teamsMax; i++) {
                            if (mPlayer_Original.name.equals(TagPreferenceManager.getLocalTeamName(this, i))) {
                                TagPreferenceManager.setLocalTeamName(this,i, null);
                            }
                        }
                    }
                }

            } else {
                // Team mode removes only the entry at mPlayerIndex; a missing team or an index
                // past the end leaves the data unchanged.
                TagDatabase.Team team = mDb.getTeam(mTeamId);
                if (team != null) {
                    String[] playersArray = team.getPlayersArray();
                    if (playersArray != null && mPlayerIndex < playersArray.length) {
                        // Example: players [A, B, C] with index 1 gives a length-2 array; the
                        // first copy takes A, the second copies C from index 2 into position 1,
                        // giving [A, C]. A single-entry array becomes null.
                        String[] array = null; // default: Delete all players
                        if (playersArray.length > 1) {
                            array = new String[playersArray.length - 1];
                            // shift items
                            System.arraycopy(playersArray, 0, array, 0, mPlayerIndex);
                            System.arraycopy(playersArray, mPlayerIndex + 1, array, mPlayerIndex, array.length - mPlayerIndex);
                        }
                        team.setPlayersArray(array);

                        mDb.updateTeam(team);
                    }
                }
            }

            // Reached even when team mode found nothing to remove; if an IOException is thrown,
            // the trace is printed and the screen stays open.
            setResult(RESULT_OK);
            finish();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onClick_Save(final View view) {
        if (mDb == null) {
            mDb = new TagDatabase(getApplicationContext());
        }

        try {
            if (this.mPlayer != null) {
                if (this.mIsTennis) {
                    // Tennis mode saves the edited player record as a whole.
                    mDb.updatePlayer(this.mPlayer);

                    // Renames in place: with original "Ann" stored in slot 2 and the new name
                    // "Anna", slot 2 becomes "Anna" and other slots are untouched.
                    if (mPlayer_Original.name != null) {
                        if (TagPreferenceManager.getIsTennisDoubles(this)) {
                            int playersMax = 4;
                            for (int i = 0; i < playersMax; i++) {
                                if (mPlayer_Original.name.equals(TagPreferenceManager.getLocalTennisPlayer(this, i))) {
                                    TagPreferenceManager.setLocalTennisPlayer(this, i, mPlayer.name);
                                }
                            }
                        } else {
                            int teamsMax = 2;
                            for (int i = 0; i < teamsMax; i++) {
                                if (mPlayer_Original.name.equals(TagPreferenceManager.getLocalTeamName(this, i))) {
                                    TagPreferenceManager.setLocalTeamName(this,i, mPlayer.name);
                                }
                            }
                        }
                    }

                } else {
                    TagDatabase.Team team = mDb.getTeam(mTeamId);
                    if (team != null) {
                        String[] playersArray = team.getPlayersArray();
                        if (playersArray != null && mPlayerIndex < playersArray.length) {
                            // Overwrites the entry at mPlayerIndex in the array returned by the
                            // team, then stores that array back.
                            playersArray[mPlayerIndex] = this.mPlayer.name;
                            team.setPlayersArray(playersArray);
                            mDb.updateTeam(team);
                        }
                    }
                }

                // Runs even when the team is missing or the index is out of range; on IOException
                // nothing is set and the screen stays open.
                setResult(RESULT_OK);
                finish();
            }

        } catch (IOException e) {

        }
    }

    /**
     * Only row 0 exists; it opens a text input limited to the player-name length from resources,
     * given the current name.
     */
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        if (position == 0) {
            int maxLength = this.getResources().getInteger(R.integer.tag_max_length_playername);
            TagTextInputDialogFragment fragment = new TagTextInputDialogFragment(this, maxLength, getString(R.string.SS448), null, mPlayer.name);
            fragment.setOnDecideListener(new TagTextInputDialogFragment.OnDecideListener() {
                @Override
                public void OnDecide(TagTextInputDialogFragment fragment, String text) {
                    // The decided text changes only the in-memory player, the row and the Save
                    // state; nothing is stored until Save.
                    mPlayer.name = text;

                    Info info = mPlayerInfoAdapter.getItem(0);
                    info.text2 = text;
                    mPlayerInfoAdapter.notifyDataSetChanged();

                    mBtSave.setEnabled(isSaveButtonEnabled());
                }
            });
            fragment.show(getSupportFragmentManager(), "AlertDialogFragment_PLAYERNAME_EDIT");
        }
    }

    /**
     * Builds a TagTextInputDialog whose decide callback applies a new name the same way as
     * onListItemClick, ignoring the second text.
     */
    private Dialog createDialogEdit() {
        TagTextInputDialog.OnDecideListener listener = new TagTextInputDialog.OnDecideListener() {
            @Override
            public void OnDecide(TagTextInputDialog dialog, String newName, String otherText) {
                mPlayer.name = newName;

                Info info = mPlayerInfoAdapter.getItem(0);
                info.text2 = newName;
                mPlayerInfoAdapter.notifyDataSetChanged();

                mBtSave.setEnabled(isSaveButtonEnabled());
            }
        };
        int maxLength = this.getResources().getInteger(R.integer.tag_max_length_playername);
        TagTextInputDialog dialog = new TagTextInputDialog(this, maxLength);
        dialog.setTitle(R.string.SS448);
        dialog.setOnDecideListener(listener);
        return dialog;
    }

    /**
     * Returns null on IOException, so onCreate falls back to a fresh player with the passed name.
     */
    private TagDatabase.Player getPlayer(final String playerName) {
        if (mDb == null) {
            mDb = new TagDatabase(getApplicationContext());
        }

        try {
            return mDb.getPlayer(playerName);

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns null on IOException, leaving every name treated as free.
     */
    private String[] getTennisPlayerList() {
        if (mDb == null) {
            mDb = new TagDatabase(this.getApplicationContext());
        }

        try {
            return mDb.getPlayerNames();

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Linear scan with exact, case-sensitive equals; always false outside tennis mode or when the
     * list is null.
     */
    private boolean isContainsPlayerName(final String playerName) {
        if ((mIsTennis) && (mTennisPlayerList != null)) {
            for (String name : mTennisPlayerList) {
                if (name.equals(playerName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Example with stored names Ann and Bob and original Ann: "Bob" disables Save, "Ann" and
     * "Cara" enable it, and an empty name disables it. Outside tennis mode any non-empty name
     * enables Save.
     */
    private boolean isSaveButtonEnabled() {
        return
                (mPlayer != null) &&
                        (mPlayer.name != null) && (!mPlayer.name.equals("")) &&
                        (
                                (!isContainsPlayerName(mPlayer.name)) ||
                                        (mPlayer.name.equals(mPlayer_Original.name))
                        );
    }

    /**
     * These camera callbacks discard their results; only a disconnect is acted on.
     */
    @Override
    public void onCameraStatus(CameraConnectionInterface.RESULT result, ResponseStatus status) { }

    @Override
    public void onConnectCamera(CameraConnectionInterface.RESULT result, ResponseHello hello) { }

    @Override
    public void onSetCamCtrlLocationResult(CameraConnectionInterface.RESULT r) { }

    @Override
    public void onDownloadInfo(CameraConnectionInterface.RESULT result, DownloadStatusInfo downloadStatusInfo) { }

    @Override
    public void onDisconnectCamera(CameraConnectionInterface.RESULT result) {
        // A camera disconnect is reported with a one-button alert tagged "TAG".
        OneButtonAlertDialogFragment.Companion.newInstance(this, getString(R.string.SS784)).show(getSupportFragmentManager(),"TAG");
    }

    @Override
    public void onMarkerStatus(CameraConnectionInterface.RESULT result, String marker) {  }

    @Override
    public void onSetCamMode(CameraConnectionInterface.RESULT result, String cammode) { }

    @Override
    public void onStartedMonitor(CameraConnectionInterface.RESULT result, ResponseCommon response) {
    }

    @Override
    public void onStopMonitor(CameraConnectionInterface.RESULT result) {
    }

    @Override
    public void onReceiveJpeg(CameraConnectionInterface.RESULT result, byte[] jpegData) { }

    @Override
    public void onReceiveAudio(CameraConnectionInterface.RESULT result, byte[] lpcmData) { }

    @Override
    public void onMediaTotal(CameraConnectionInterface.RESULT result, GetMediaTotalResponse res) { }

    @Override
    public void onDiscoverResult(CameraConnectionInterface.RESULT result, ArrayList<DataBundle> resultUuid) {
    }

    @Override
    public void onGetMediaInfo(CameraConnectionInterface.RESULT result, GetMediaInfoResponse res) { }

    @Override
    public void onGetThumbnail(CameraConnectionInterface.RESULT result, int position, byte[] data) { }

    @Override
    public void onDialogResult(int requestCode, int button, byte[] payload) {
        // Request code 1 returns to TopScreenActivity and closes this screen; any other code is
        // ignored.
        if (requestCode == 1) {
            startActivity(new Intent(this, TopScreenActivity.class));
            this.finish();
        }
    }
}
