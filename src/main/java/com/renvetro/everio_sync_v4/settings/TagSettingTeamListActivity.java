/*
 * Lists the registered tag teams from TagDatabase and adds new ones under generated names.
 * loadList rebuilds the adapter from the database and enables the add button only below a resource
 * limit; the add button inserts the first free TEAMnn name and reloads. Tapping a row saves the
 * scroll position and opens TagSettingTeamInfoActivity for that team, and a RESULT_OK reply
 * reloads the list and restores that position. Of the camera callbacks, only a disconnect produces
 * visible output: a notice.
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

/**
 * チームリスト画面.
 */
public class TagSettingTeamListActivity extends AppCompatActivity
        implements CameraConnectionInterface,
        ButtonDialogInterface {
    private static final String TAG = "TagSettingTeamListA";
    private static final boolean D = false;

    /**
     * デフォルトチーム名称.
     */
    private static final String DEF_TEAMNAME = "TEAM";

    /**
     * Request code for the team info screen, checked in onActivityResult.
     */
    private static final int REQUEST_CODE = 0;
    
    /**
     * チーム情報画面へ遷移する前のリストの先頭表示位置.
     */
    private int mListPos;

    /**
     * チーム情報画面へ遷移する前のリスト先頭項目のY座標.
     */
    private int mListPosY;
    
    /**
     * リストView.
     */
    private ListView mListView;

    /**
     * チーム追加ボタン.
     */
    private ImageButton mIbAdd;

    /**
     * リスト用のArrayAdapter.
     */
    private ArrayAdapter<String> mAdapter;

    /**
     * タグデータベースへのアクセスをサポートします.
     */
    private TagDatabase mDb;

    /**
     * 登録可能なチームの最大数.
     */
    private int mMaxNumOfTeams;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_teamlist);
        setTitle(R.string.SS302);

        // ImageButton.
        mIbAdd = findViewById(R.id.ImageButton_Add);

        // ListView.
        mListView = findViewById(R.id.list_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(mListView, view, position, id);
            }
        });

        mIbAdd.setVisibility(View.VISIBLE);
        // Read before loadList, which compares the row count against it to enable the add button.
        mMaxNumOfTeams = getResources().getInteger(R.integer.tag_max_num_of_teams);
        loadList();
    }

    /**
     * カメラ接続のコールバック設定とスリープ抑止.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume so camera events reach whichever screen is in front.
        CameraConnection.INSTANCE.setCallBack(this, this);

        new IgnoreSleep(this).setSleep();
    }

    /**
     * +ボタン押下時のリスナー.
     *
     * @param v
     */
    public void onClick_Add(View v) {
        int i;
        if ( null != mAdapter ) {
            // チーム名の自動生成
            String teamName = null;

            // Tries TEAM01, TEAM02 and so on up to the limit, keeping the first name not already
            // in the list; e.g. rows {TEAM01, TEAM03} give TEAM02. When every candidate is taken,
            // teamName stays null, nothing is inserted, and the list still reloads.
            for ( i=1; i<=mMaxNumOfTeams; i++ ) {
                // %02d pads to two digits, so 7 gives "TEAM07"; from 100 on the number has three
                // digits.
                String name = String.format("%s%02d", DEF_TEAMNAME, i);
                boolean hit = false;
                for ( int j=0; j<mAdapter.getCount(); j++ ) {
                    if ( name.equals(mAdapter.getItem(j)) ) {
                        hit = true;
                        break;
                    }
                }
                if ( !hit ) {
                    teamName = name;
                    break;
                }
            }

            // チーム名の登録
            if ( null != teamName && null != mDb ) {
                // A new Team with only its name set; an insert failure is printed and the reload
                // then shows no new row.
                TagDatabase.Team team = new TagDatabase.Team();
                team.name = teamName;
                try {
                    mDb.insertTeam(team);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // リストを再表示.
            loadList();

            // 追加したアイテムを選択状態にする
            getListView().setSelection(mAdapter.getCount() - 1);
        }
    }

    /**
     * リストアイテムを取得.
     *
     * @return
     */
    protected ListView getListView() {
        return mListView;
    }

    /**
     * リストアイテムがクリックされた時のイベント.
     *
     * @param listView
     * @param view
     * @param position
     * @param id
     */
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Reads the name from the adapter currently set, which loadList replaces on every reload.
        String teamName = (String) listView.getAdapter().getItem(position);
        // 先頭2件のデフォルトチームは削除不可とする.
        toTeamInfoActivity(teamName, position >= 2);
    }

    /**
     * チーム情報画面への遷移.
     *
     * @param teamName チーム名
     * @param isRemovable チームの削除可否
     */
    private void toTeamInfoActivity(String teamName, boolean isRemovable) {
        // チーム選択前の座標をとっておく
        mListPos = getListView().getFirstVisiblePosition();
        // Top offset of the first visible row, so setSelectionFromTop can restore a partly
        // scrolled row exactly; a row was just tapped, so child 0 exists.
        mListPosY = getListView().getChildAt(0).getTop();

        Intent intent = new Intent(this, TagSettingTeamInfoActivity.class);
        intent.putExtra(getString(R.string.KEY_EX_TAG_TEAMNAME), teamName);
        intent.putExtra(getString(R.string.KEY_EX_TAG_ISREMOVABLE), isRemovable);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * チーム情報画面で変更があった場合、リストを再表示して元の位置に戻します.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only Save or Delete on the info screen sets RESULT_OK; leaving by back yields
        // RESULT_CANCELED and the list stays as it is.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                loadList();
                getListView().setSelectionFromTop(mListPos, mListPosY);
            }
        }
    }
    
    /**
     * リストのロード処理
     */
    private void loadList() {
        loadGeneralTeamList();
    }

    /**
     * チームリストのロード.
     */
    private void loadGeneralTeamList() {
        String[] list = null;
        try {
            // A new TagDatabase replaces mDb on each load, so onClick_Add inserts through the one
            // from the latest reload.
            mDb = new TagDatabase(getApplicationContext());
            list = mDb.getTeamNames();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When the lookup fails, the previous adapter and add button state stay in place.
        if ( null != list ) {
            mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, list);
            getListView().setAdapter(mAdapter);
            // The add button is enabled only while fewer teams than the limit exist; e.g. with a
            // limit of 10, ten names disable it.
            mIbAdd.setEnabled(mAdapter.getCount() < mMaxNumOfTeams);
        }
    }

    @Override
    public void onCameraStatus(RESULT result, ResponseStatus responseStatus) {
    }

    @Override
    public void onConnectCamera(RESULT result, ResponseHello responseHello) {
    }

    @Override
    public void onDisconnectCamera(RESULT result) {
        // Any disconnect, whatever the result value, shows a one-button notice with the SS784
        // text.
        OneButtonAlertDialogFragment.Companion.newInstance(this, getString(R.string.SS784)).show(getSupportFragmentManager(),"TAG");
    }

    @Override
    public void onReceiveJpeg(RESULT result, byte[] bytes) {
    }

    @Override
    public void onDownloadInfo(RESULT result, DownloadStatusInfo downloadStatusInfo) {
    }

    @Override
    public void onMarkerStatus(RESULT result, String status) {
    }

    @Override
    public void onGetThumbnail(RESULT result, int index, byte[] bytes) {
    }

    @Override
    public void onGetMediaInfo(RESULT result, GetMediaInfoResponse responseMediaInfo) {
    }

    @Override
    public void onDiscoverResult(RESULT result, ArrayList<DataBundle> responseDiscover) {
    }

    @Override
    public void onSetCamMode(RESULT result, String status) {
    }

    @Override
    public void onMediaTotal(RESULT result, GetMediaTotalResponse mediaTotalResponse) {
    }

    @Override
    public void onReceiveAudio(RESULT result, byte[] bytes) {
    }

    @Override
    public void onStartedMonitor(RESULT result, ResponseCommon startedMonitorResponse) {

    }

    @Override
    public void onStopMonitor(RESULT result) {

    }

    @Override
    public void onSetCamCtrlLocationResult(RESULT result) {

    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, byte[] bytes) {
        // Request code 1 returns to TopScreenActivity and closes this screen; other codes are
        // ignored.
        if(requestCode == 1){
            //↓1つ目のボタンが押された時の処理
            startActivity(new Intent(this, TopScreenActivity.class));
            finish();
        }
    }
}
