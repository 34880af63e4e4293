/*
 * Lists the players of one team, or of the shared tennis roster when the team id is -1, and lets
 * the user add a player or open one for editing. onCreate reads the team name and id from the
 * intent, fixes the mode and loads the list. loadList reads the names from TagDatabase into a
 * fresh adapter and enables the add button only while the list is below the mode's maximum.
 * onClick_Add writes a new player with a default name and reloads. A list tap opens
 * TagSettingPlayerInfoActivity, and a RESULT_OK return reloads the list at the saved scroll
 * position.
 */
package com.renvetro.everio_sync_v4.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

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

import java.io.IOException;
import java.util.ArrayList;

public class TagSettingPlayerListActivity extends AppCompatActivity implements CameraConnectionInterface, ButtonDialogInterface {

    private static final String TAG = "TagSettingPlayerListA";
    private static final boolean D = false;

    /**
     * Team id that selects tennis mode; it is also the fallback when the intent has no team id, so
     * a missing extra opens the tennis roster.
     */
    private static final int TENNIS_TEAMID = -1;
    private static final String DEF_PLAYERNAME_TENNIS = "P";
    private static final String DEF_PLAYERNAME_GENERAL = "Player";

    /**
     * Created lazily by the first loadList call and reused afterwards; onClick_Add skips its
     * database write while this is null.
     */
    private TagDatabase mDb;
    private String mTeamName;
    private int mTeamId;
    private boolean mIsTennis;

    private ListView mListView;
    private ImageButton mIbAdd;
    /**
     * Replaced on every loadList call; onClick_Add searches it for names already in use, so it
     * must match what was last loaded.
     */
    private ArrayAdapter<String> mAdapter;

    /**
     * Cap read from resources by mode in onCreate; it bounds both the default-name search and the
     * length of a team's players array.
     */
    private int mMaxNumOfPlayers;
    /**
     * Scroll state saved before opening the player screen: the first visible row and that row's
     * top offset, restored by setSelectionFromTop after a RESULT_OK return.
     */
    private int mListPos;
    private int mListPosY;

    private static final int REQUEST_CODE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.tag_teamlist);

        setTitle(R.string.SS416);

        mIbAdd = findViewById(R.id.ImageButton_Add);

        mListView = findViewById(R.id.list_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                onListItemClick(mListView, view, pos, id);
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            mTeamName = intent.getStringExtra(getString(R.string.KEY_EX_TAG_TEAMNAME));
            mTeamId = intent.getIntExtra(getString(R.string.KEY_EX_TAG_TEAMID), TENNIS_TEAMID);
        }

        // The mode must be set before loadList, which branches on it to read either the tennis
        // roster or the team's players array.
        mIsTennis = (mTeamId == TENNIS_TEAMID);
        mMaxNumOfPlayers = getResources().getInteger((mIsTennis) ? R.integer.tag_max_num_of_tennisplayers : R.integer.tag_max_num_of_players_of_a_team);

        loadList();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Registering again on every resume makes this activity the camera callback target once
        // more after a child screen has registered itself.
        CameraConnection.INSTANCE.setCallBack(this, this);
        new IgnoreSleep(this).setSleep();
    }

    /************************************************************
     * Adds a player with the first unused default name.
     ***********************************************************/
    public void onClick_Add(View view) {

        // Without a loaded list there are no names to compare new candidates against.
        if (mAdapter == null) return;

        // Find the first numbered default name not yet in the list
        String playerName = (mIsTennis) ? DEF_PLAYERNAME_TENNIS : DEF_PLAYERNAME_GENERAL;
        boolean isExist = true;
        // Tries suffixes from 1 up to the maximum in order: in team mode with Player01 and
        // Player02 listed, i=1 and i=2 match and the loop stops at Player03; tennis names look
        // like P01.
        for (int i = 1; i <= mMaxNumOfPlayers; i++) {

            playerName = String.format("%s%02d", playerName, i);
            isExist = false;
            for (int j = 0; j < mAdapter.getCount(); j++) {

                String str = mAdapter.getItem(j);
                if (playerName.equals(str)) {

                    isExist = true;
                    break;
                }
            }
            if (!isExist) {

                break;
            }
            // Resets the prefix because the format call above replaced playerName with the
            // suffixed name.
            playerName = (mIsTennis) ? DEF_PLAYERNAME_TENNIS : DEF_PLAYERNAME_GENERAL;
        }
        // Every candidate up to the maximum is taken, so no player is added, although the list is
        // still reloaded below.
        if (isExist) {

            playerName = null;
        }
        if ((playerName != null) && (mDb != null)) {

            // Tennis players are separate database rows inserted one at a time; a failed insert is
            // only logged.
            if (mIsTennis) {

                TagDatabase.Player player = new TagDatabase.Player();
                player.name = playerName;
                try {

                    mDb.insertPlayer(player);
                } catch (IOException e1) {

                    e1.printStackTrace();
                }
            }
            else {

                try {

                    TagDatabase.Team team = mDb.getTeam(mTeamId);
                    String[] players = team.getPlayersArray();
                    String[] newPlayers = null;
                    // A missing or empty array starts a one-slot array; an array at or above the
                    // maximum leaves newPlayers null, so the team is not updated.
                    if ((players == null) || (players.length == 0)) {

                        newPlayers = new String[1];
                    }
                    else if (players.length < mMaxNumOfPlayers) {

                        newPlayers = new String[players.length + 1];
                        System.arraycopy(players, 0, newPlayers, 0, players.length);
                    }

                    if (newPlayers != null) {

                        // The new name always goes last, which is why the last row is selected
                        // after the reload.
                        newPlayers[newPlayers.length - 1] = playerName;

                        team.setPlayersArray(newPlayers);
                        mDb.updateTeam(team);
                    }
                }
                catch (IOException e) {

                    e.printStackTrace();
                }
                catch (NullPointerException e1) {
                    // bypass
                }
            }
        }

        // Reloads from the database instead of patching the adapter, then scrolls to the last row,
        // where a new name is appended.
        loadList();
        getListView().setSelection(mAdapter.getCount() -1);
    }

    protected void onListItemClick(ListView list, View v, int position, long id) {

        String playerName = (String) list.getAdapter().getItem(position);

        // In tennis mode the first four players cannot be removed
        boolean isRemovable = !mIsTennis || (4 <= position);
        toPlayerInfoActivity(playerName, position, isRemovable);
    }

    private void toPlayerInfoActivity(final String playerName, final int playerIndex, final boolean isRemovable) {

        // Remember the scroll position to restore it on return
        if (0 < getListView().getCount()) {

            // getChildAt(0) is the first visible row; its top is negative when that row is partly
            // scrolled off, and setSelectionFromTop reproduces that offset.
            mListPos = getListView().getFirstVisiblePosition();

            mListPosY = getListView().getChildAt(0).getTop();
        }

        Intent intent = new Intent(TagSettingPlayerListActivity.this, TagSettingPlayerInfoActivity.class);
        // Copies every extra of the incoming intent, including the team name and id, so the player
        // screen gets the same mode, then adds the chosen row's details.
        intent.putExtras(getIntent());
        intent.putExtra(getString(R.string.KEY_EX_TAG_PLAYERNAME), playerName);
        intent.putExtra(getString(R.string.KEY_EX_TAG_PLAYERINDEX), playerIndex);
        intent.putExtra(getString(R.string.KEY_EX_TAG_ISREMOVABLE), isRemovable);

        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case REQUEST_CODE:
                // Only RESULT_OK triggers a reload; any other result keeps the current adapter and
                // scroll position.
                if (resultCode == RESULT_OK) {

                    loadList();

                    // The list may have shrunk, so the position is restored only while rows
                    // remain.
                    if (0 < getListView().getCount()) {

                        getListView().setSelectionFromTop(mListPos, mListPosY);
                    }
                }
        }
    }

    private ListView getListView() {

        return mListView;
    }

    /************************************************************
     * Loads the player names from the database into the list.
     ***********************************************************/
    private void loadList() {

        String[] src = null;
        try {

            // Opening the database here lets the first call, from onCreate, create it.
            if (mDb == null) {

                mDb = new TagDatabase(getApplicationContext());
            }

            if (mIsTennis) {

                // Tennis names come from the player table; team names come from the team's array,
                // and src stays null when no team is found.
                src = mDb.getPlayerNames();
            } else {

                TagDatabase.Team team = mDb.getTeam(mTeamId);
                if (team != null) {

                    src = team.getPlayersArray();
                }
            }
        } catch (IOException e) {

            // On failure src stays null, so the list is shown empty.
            e.printStackTrace();
        }

        // Uses the same resource as mMaxNumOfPlayers in onCreate.
        int maxNum = getResources().getInteger((mIsTennis) ? R.integer.tag_max_num_of_tennisplayers : R.integer.tag_max_num_of_players_of_a_team);

        // Show at most maxNum entries
        int num = ((src == null) ? 0 : ((src.length <= maxNum) ? src.length : maxNum));

        // Builds a new adapter on each call; for example, 7 stored names with maxNum 5 give 5 rows
        // and a disabled add button.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (int i = 0; i < num; i++) {

            mAdapter.add(src[i]);
        }
        getListView().setAdapter(mAdapter);

        // Adding is possible only while below the maximum
        mIbAdd.setEnabled((num < maxNum));
    }

    /**
     * The other camera callbacks are empty; this screen reacts only to a disconnect.
     */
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

        // Only dialog source 1 is handled; finish removes this screen so that Back does not return
        // to it, and other sources are ignored.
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
    public void onStartedMonitor(RESULT result, ResponseCommon res) {

    }

    @Override
    public void onStopMonitor(CameraConnectionInterface.RESULT result) {

    }

    @Override
    public void onDiscoverResult(CameraConnectionInterface.RESULT result, ArrayList<DataBundle> data) {

    }

    @Override
    public void onSetCamCtrlLocationResult(RESULT result) {

    }

    @Override
    public void onSetCamMode(RESULT result, String status) {

    }

    @Override
    public void onMediaTotal(CameraConnectionInterface.RESULT result, GetMediaTotalResponse res) {

    }
}
