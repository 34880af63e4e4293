/*
 * Edits one tag team: its name, its color, and a way into its player list. onCreate loads the team
 * named in the launching intent from TagDatabase into mTeamOriginal and edits a copy,
 * mTeamCurrent, shown as three rows through TeamInfoAdapter. Row clicks open a name input dialog,
 * a color grid dialog, or the player list screen, and the dialogs write each choice to both
 * mTeamCurrent and the matching row. Save and Delete write to the database, rewrite the two local
 * team name preference slots that held the old name, set RESULT_OK and close. Of the camera
 * callbacks, only a disconnect produces visible output: a notice.
 */
package com.renvetro.everio_sync_v4.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.renvetro.everio_sync_v4.platform.data.CssColor;
import com.renvetro.everio_sync_v4.platform.data.DataBundle;
import com.renvetro.everio_sync_v4.platform.database.TagDatabase;
import com.renvetro.everio_sync_v4.platform.dialog.ButtonDialogInterface;
import com.renvetro.everio_sync_v4.platform.dialog.OneButtonAlertDialogFragment;
import com.renvetro.everio_sync_v4.platform.dialog.TagColorDialogFragment;
import com.renvetro.everio_sync_v4.platform.dialog.TagTextInputDialog;
import com.renvetro.everio_sync_v4.platform.dialog.TagTextInputDialogFragment;
import com.renvetro.everio_sync_v4.platform.preference.TagPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

/**
 * チーム情報画面.
 */
public class TagSettingTeamInfoActivity extends AppCompatActivity
        implements CameraConnectionInterface,
        ButtonDialogInterface {
    private static final String TAG = "TagSettingTeamInfoA";
    private static final boolean D = false;

    /**
     * Request code for the player list screen; onActivityResult reloads the players whatever code
     * or result comes back.
     */
    private static final int REQUEST_CODE = 0;

    private ListView mListView;

    private TeamInfoAdapter mTeamInfoAdapter;

    /**
     * The color dialog built most recently by createDialogColor; the grid click listener dismisses
     * it through this field.
     */
    private AlertDialog mDlg_Color;

    /**
     * Grid inside mDlg_Color; the click listener reads the tapped ColorUnit from it by position.
     */
    private GridView mDlg_GvColor;

    /**
     * 保存ボタン.
     */
    private Button mBtSave;

    /**
     * オリジナルのチーム.
     */
    private TagDatabase.Team mTeamOriginal;

    /**
     * 編集中のチーム.
     */
    private TagDatabase.Team mTeamCurrent;

    /**
     * 登録済みチーム名リスト.
     */
    private String[] mTeamList;

    /**
     * タグデータベースへのアクセスをサポートします.
     */
    private TagDatabase mDb;

    /**
     * このアクティビティが保持する各種ダイアログのID.
     */
    private interface DialogId {
        int EDIT = 0; //チーム名の編集
        int COLOR = 1; //背景色の選択
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_teaminfo);
        setTitle(R.string.SS302);

        // ボタン.
        Button btDelete = findViewById(R.id.Button_Delete);
        mBtSave = findViewById(R.id.Button_Save);

        // ListView.
        mListView = findViewById(R.id.list_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Forwards to onListItemClick, which branches on row position 0, 1 or 2.
                onListItemClick(mListView, view, position, id);
            }
        });

        // Intent抽出.
        // ------------------------------------------------------------
        Intent intent = getIntent();
        // Without an intent, teamName stays null and deletion stays disabled, so getTeam yields an
        // empty Team.
        String teamName = null;
        boolean isRemovable = false;
        if ( null != intent ) {
            teamName = intent.getStringExtra(getString(R.string.KEY_EX_TAG_TEAMNAME));
            isRemovable = intent.getBooleanExtra(getString(R.string.KEY_EX_TAG_ISREMOVABLE), false);
        }
        // Teamインスタンス生成
        mTeamOriginal = getTeam(teamName);
        // Edits go only to this copy; mTeamOriginal keeps the loaded values, whose name is what
        // Save, Delete and the duplicate check compare against.
        mTeamCurrent = mTeamOriginal.copy();

        // 登録済みチーム名リスト作成
        mTeamList = getTeamList();

        // ボタンの有効化.
        btDelete.setEnabled(isRemovable);
        // Checked once with the loaded name; a team with a null or empty name starts with Save
        // disabled.
        mBtSave.setEnabled(isSaveButtonEnabled());

        // チーム情報ArrayListの作成
        mTeamInfoAdapter = new TeamInfoAdapter(this);
        // Row order matters: onListItemClick and the dialog listeners reach rows by index 0
        // (name), 1 (color) and 2 (players). The third argument is the hint shown while the value
        // is empty.
        mTeamInfoAdapter.add(new Info(getString(R.string.SS301), mTeamCurrent.name, getString(R.string.SS364)));
        mTeamInfoAdapter.add(new Info(getString(R.string.SS299), mTeamCurrent.color, getString(R.string.SS365)));
        // The players row has no value or hint; it only opens another screen.
        mTeamInfoAdapter.add(new Info(getString(R.string.SS416), null, null));

        // ListViewに関連付け
        getListView().setAdapter(mTeamInfoAdapter);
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
     * 選手リスト画面から戻った際にチーム情報を再取得します.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads by the stored name and copies over only the players, so a name or color edited
        // but not yet saved is kept.
        mTeamOriginal = getTeam(mTeamOriginal.name);
        mTeamCurrent.players = mTeamOriginal.players;
    }

    /**
     * Deleteボタン押下時のリスナー.
     *
     * @param v
     */
    public void onClick_Delete(View v) {
        // getTeam, called from onCreate, has normally created mDb already; this covers the case
        // where it has not.
        if ( null == mDb ) {
            mDb = new TagDatabase(getApplicationContext());
        }
        try {
            mDb.deleteTeam(mTeamOriginal);
            // ローカル端末に登録されているチームの場合、設定情報の修正を行う.
            if ( null != mTeamOriginal.name ) {
                // Two local team slots, indices 0 and 1; each slot holding the deleted name is
                // cleared to null. A team with no name skips the check.
                for ( int i=0; i<2; i++ ) {
                    if ( mTeamOriginal.name.equals(TagPreferenceManager.getLocalTeamName(this, i)) ) {
                        TagPreferenceManager.setLocalTeamName(this, i, null );
                    }
                }
            }
            // RESULT_OK makes the team list reload; if the database call throws, this is never
            // reached and the screen stays open with no result set.
            setResult(RESULT_OK);
            finish();
        } catch (IOException e) {
        }
    }

    /**
     * Saveボタン押下時のリスナー.
     *
     * @param v
     */
    public void onClick_Save(View v) {
        if ( null == mDb ) {
            mDb = new TagDatabase(getApplicationContext());
        }
        try {
            // Starts from a copy of the original so other fields, such as players and teamId, are
            // written as held, then overlays only the edited name and color.
            TagDatabase.Team teamTemp = mTeamOriginal.copy();
            teamTemp.name = mTeamCurrent.name;
            teamTemp.color = mTeamCurrent.color;
            mDb.updateTeam(teamTemp);
            // ローカル端末に登録されているチームの場合、設定情報の修正を行う.
            if ( null != mTeamOriginal.name ) {
                // Each slot that held the old name gets the new one, so a rename keeps the local
                // selection; e.g. a slot holding "TEAM02" becomes "Home" when TEAM02 is renamed to
                // "Home".
                for ( int i=0; i<2; i++ ) {
                    if ( mTeamOriginal.name.equals(TagPreferenceManager.getLocalTeamName(this, i)) ) {
                        TagPreferenceManager.setLocalTeamName(this, i, mTeamCurrent.name);
                    }
                }
            }
            setResult(RESULT_OK);
            finish();
        } catch (IOException e) {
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
        // Position 0 is the name row, 1 the color row, 2 the players row, matching the order rows
        // were added in onCreate.
        if ( 0 == position ) {
            // チーム名の入力ダイアログ表示.
            // -----------------------------------------------
            // 設定値取得
            String title = getApplicationContext().getString(R.string.SS301);
            // The row value mirrors mTeamCurrent.name, so the dialog opens with the unsaved edit
            // rather than the stored name.
            String currentValue = mTeamInfoAdapter.getItem(0).text2;
            // The maximum name length comes from a resource and is enforced by the dialog.
            int maxLength = getResources().getInteger(R.integer.tag_max_length_teamname);

            // インスタンス生成
            TagTextInputDialogFragment dialog = new TagTextInputDialogFragment(this, maxLength, title, null, currentValue);
            // ダイアログ表示
            dialog.show(getSupportFragmentManager(), "EditTextDialogFragment");
            // リスナ設定
            dialog.setOnDecideListener(new TagTextInputDialogFragment.OnDecideListener() {
                @Override
                public void OnDecide(TagTextInputDialogFragment dialog, String result) {
                    // Updates row and team together and rechecks Save, since the new name may be
                    // empty or clash with another team.
                    mTeamInfoAdapter.getItem(0).text2 = result;
                    mTeamCurrent.name = result;
                    mTeamInfoAdapter.notifyDataSetChanged();
                    mBtSave.setEnabled(isSaveButtonEnabled());
                }
            });

        } else if ( 1 == position ) {
            // カラーの選択ダイアログ表示.
            AlertDialog alertDialog = createDialogColor();
            TagColorDialogFragment dialog = new TagColorDialogFragment(alertDialog);
            dialog.show(getSupportFragmentManager(), "TagColorDialogFragment");

        } else if ( 2 == position ) {
            // 選手名リスト一覧画面に遷移.
            Intent intent = new Intent(this, TagSettingPlayerListActivity.class);
            // Passes the stored name and id, not the edited name, since a rename reaches the
            // database only on Save.
            intent.putExtra(getString(R.string.KEY_EX_TAG_TEAMNAME), mTeamOriginal.name);
            intent.putExtra(getString(R.string.KEY_EX_TAG_TEAMID), mTeamOriginal.teamId);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * ダイアログを生成.
     *
     * @return 生成したダイアログ
     */
    private Dialog createDialogEdit() {
        // Applies a decided name the same way as the fragment listener in onListItemClick: team,
        // row 0 and the Save button state; initialValue is not read.
        TagTextInputDialog.OnDecideListener decideListener = new TagTextInputDialog.OnDecideListener() {
            @Override
            public void OnDecide(TagTextInputDialog dialog, String text, String initialValue) {
                mTeamCurrent.name = text;
                mTeamInfoAdapter.getItem(0).text2 = text;
                mTeamInfoAdapter.notifyDataSetChanged();
                mBtSave.setEnabled(isSaveButtonEnabled());
            }
        };
        int maxLength = getResources().getInteger(R.integer.tag_max_length_teamname);
        TagTextInputDialog dialog = new TagTextInputDialog(this, maxLength);
        dialog.setTitle(R.string.SS301);
        dialog.setOnDecideListener(decideListener);
        return dialog;
    }

    /**
     * チーム色入力に使用する AlertDialog を生成.
     *
     * @return 生成したダイアログ
     */
    private AlertDialog createDialogColor() {
        // 色の選択を行うGridViewのItemClickListenerを生成
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 色の選択を行う
                ColorUnit colorUnit = (ColorUnit)mDlg_GvColor.getItemAtPosition(position);
                String color = colorUnit.cssName;

                mTeamCurrent.color = color;
                mTeamInfoAdapter.getItem(1).text2 = color;
                mTeamInfoAdapter.notifyDataSetChanged();

                // 決定されたのでダイアログを非表示
                mDlg_Color.dismiss();
            }
        };

        // 色の選択を行うGridViewを生成する
        mDlg_GvColor = new GridView(this);
        mDlg_GvColor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Four columns with 10-pixel gaps between cells; each cell's look comes from ColorAdapter.
        mDlg_GvColor.setNumColumns(4);
        mDlg_GvColor.setVerticalSpacing(10);
        mDlg_GvColor.setHorizontalSpacing(10);
        mDlg_GvColor.setAdapter(new ColorAdapter(this, 0, getColorList()));
        mDlg_GvColor.setOnItemClickListener(itemClickListener);

        // ダイアログ生成
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.SS299)
                .setView(mDlg_GvColor)
                .create();
        // Kept in the field so the grid listener, created before this dialog existed, can dismiss
        // it.
        mDlg_Color = dialog;

        return dialog;
    }

    /**
     * 指定されたチーム情報を取得する.
     * @param name  チーム名
     * @return  チーム
     */
    private TagDatabase.Team getTeam(String name) {
        // An empty Team is returned when name is null or the lookup throws; otherwise the result
        // is whatever mDb.getTeam returns.
        TagDatabase.Team team = new TagDatabase.Team();
        if ( null == mDb ) {
            mDb = new TagDatabase(getApplicationContext());
        }
        if ( null != name ) {
            try {
                team = mDb.getTeam(name);
            } catch (IOException e) {
            }
        }
        return team;
    }

    /**
     * 登録済みチームリストを作成します.
     *
     * @return チームリスト
     */
    private String[] getTeamList() {
        // Returns null when the lookup throws; isContainsTeamName then treats every name as
        // unused.
        String[] ret = null;
        if ( null == mDb ) {
            mDb = new TagDatabase(getApplicationContext());
        }
        try {
            ret = mDb.getTeamNames();
        } catch (IOException e) {
        }
        return ret;
    }

    /**
     * 引数チーム名が登録済みチームリストに含まれているかを判定します.
     *
     * @param name  チーム名
     * @return  存在する場合、true
     */
    private boolean isContainsTeamName(String name) {
        // Linear scan with exact, case-sensitive equals; e.g. "team01" does not match "TEAM01".
        boolean ret = false;
        if ( null != mTeamList ) {
            for ( String teamName : mTeamList ) {
                if ( teamName.equals(name) ) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * SAVEボタンの有効化判定を行います.
     *
     * @return
     */
    private boolean isSaveButtonEnabled() {
        // Save is allowed only for a non-empty name that no other team uses; keeping the original
        // name is allowed even though it is in the list. E.g. original "TEAM01" with list
        // {"TEAM01","TEAM02"}: "TEAM02" disables Save, while "TEAM01" or "Red" enables it.
        boolean ret = true;
        if ( null == mTeamCurrent.name || mTeamCurrent.name.equals("") ) {
            // 空はNG.
            ret = false;
        } else if ( isContainsTeamName(mTeamCurrent.name) && !mTeamCurrent.name.equals(mTeamOriginal.name) ) {
            ret = false;
        }
        return ret;
    }

    /**
     * 選択可能な色の一覧を取得する.
     *
     * @return 選択可能な色一覧
     */
    private ColorUnit[] getColorList() {
        // Each recommended CSS name is parsed; names that parse to 0 or throw
        // IllegalArgumentException are left out, so the grid can hold fewer cells than this list.
        String[] cssList = CssColor.getRecommendColorNames();

        ArrayList<ColorUnit> list = new ArrayList<>();
        for (String css : cssList) {
            try {
                int color = CssColor.parseColor(css);
                if (color == 0) {
                    continue;
                }
                ColorUnit col = new ColorUnit();
                col.cssName = css;
                col.drawable = CssColor.getTeamBoardBgDrawable(color);
                // White text on dark colors, black otherwise, so the name stays readable on its
                // own swatch.
                col.textColor = (CssColor.isDark(color)) ? Color.WHITE : Color.BLACK;
                list.add(col);
            } catch (IllegalArgumentException e) {
                // noop
            }
        }

        return list.toArray(new ColorUnit[]{});
    }

    /**
     * One grid cell: its background drawable, a readable text color, and the CSS name stored into
     * the team when picked.
     */
    private static class ColorUnit {
        public Drawable drawable;
        public int textColor;
        String cssName;
    }

    /**
     * Feeds the color grid, keeping each cell's views in a ViewHolder stored as the view tag.
     */
    private static class ColorAdapter extends ArrayAdapter<ColorUnit> {

        private LayoutInflater inflater;

        ColorAdapter(Context context, int resourceId, ColorUnit[] objects) {
            super(context, 0, objects);

            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // convertViewは使い回しされている可能性があるのでnullの時だけ新しく作る
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tag_colorselect_item, null);
                // viewHolderの設定
                viewHolder = new ViewHolder();
                viewHolder.background = convertView.findViewById(R.id.LinearLayout_Background);
                viewHolder.text = convertView.findViewById(R.id.TextView_Text);
                convertView.setTag(viewHolder);
            } else {
                // A reused cell already carries its ViewHolder, so the findViewById lookups are
                // done once per cell.
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // ListViewに表示するViewの生成
            ColorUnit item = getItem(position);
            if (item != null) {
                viewHolder.background.setBackground(null);
                viewHolder.background.setBackground(item.drawable);
                viewHolder.text.setTextColor(item.textColor);
                viewHolder.text.setText(item.cssName);
            }

            return convertView;
        }

        private static class ViewHolder {
            public LinearLayout background;
            public TextView text;
        }
    }

    /**
     * One row of the info list: the label, the current value, and the hint the value TextView
     * shows while the value is empty.
     */
    private static class Info {
        String text1;
        String text2;
        String hint;

        Info(String t1, String t2, String h) {
            text1 = t1;
            text2 = t2;
            hint = h;
        }
    }

    /**
     * Binds Info rows into the platform two-line list item, looking up both TextViews on every
     * call.
     */
    private static class TeamInfoAdapter extends ArrayAdapter<Info> {

        private LayoutInflater mInflater;

        TeamInfoAdapter(Context context) {
            super(context, 0, new ArrayList<Info>());

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertViewは使い回しされている可能性があるのでnullの時だけ新しく作る
            if (null == convertView) {

                convertView = mInflater.inflate(android.R.layout.simple_list_item_2, null);
            }

            TextView text1 = convertView.findViewById(android.R.id.text1);
            TextView text2 = convertView.findViewById(android.R.id.text2);

            // ListViewに表示するViewの生成
            Info item = getItem(position);
            text1.setText(item.text1);
            text2.setText(item.text2);
            // The hint shows only while text2 is empty, e.g. a team with no name yet shows the
            // SS364 hint in the name row.
            text2.setHint(item.hint);

            return convertView;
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
