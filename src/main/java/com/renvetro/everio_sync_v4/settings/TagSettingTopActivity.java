package com.renvetro.everio_sync_v4.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;

import com.renvetro.everio_sync_v4.HelpScoreActivity;
import com.renvetro.everio_sync_v4.IgnoreSleep;
import com.renvetro.everio_sync_v4.R;

//******************************************************************************
public class TagSettingTopActivity
        extends AppCompatActivity
        implements Preference.OnPreferenceClickListener {

    private static final String TAG = "TagSettingTopActivity";
    private static final boolean D = false;

    /**
     * Request code shared by every child screen opened from onPreferenceClick, so onActivityResult
     * treats returns from the general, tennis and help screens the same way.
     */
    private static final int REQCODE_SUBMENU = 0;

    //**************************************************
    // 画面生成
    //*************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //--- 画面起動 ---
        TagSettingTopFragment fragment = TagSettingTopFragment.Companion.newInstance();
        // The fragment replaces android.R.id.content, the activity's root view, so the preference
        // list fills the whole screen without a layout resource.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    //**************************************************
    // 画面再開時
    //*************************************************
    @Override
    public void onResume() {
        // Runs on each resume, not only at creation, so the sleep setting is applied again
        // whenever this screen comes back to the front, for example after a child screen closes.
        super.onResume();

        //------------------------------------------------------------------------
        // スリープに入らない様にする
        //------------------------------------------------------------------------
        new IgnoreSleep(this).setSleep();
    }

    /**
     * 別アクティビティからの Callbackメソッド.
     * @param requestCode リクエストコード
     * @param resultCode 結果コード
     * @param intent Intent
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch(requestCode) {

            case REQCODE_SUBMENU:   // Sub-menu から
                // OK で閉じられた時だけ結果を引き継ぐ
                if (resultCode == RESULT_OK) {
                    // The child's intent becomes this activity's result for its own caller; on any
                    // other result code nothing is set, so the earlier result (RESULT_CANCELED by
                    // default) stays.
                    setResult(resultCode, intent);
                }
                break;

            default:
                break;
        }
    }

    //--------------------------------------------------------------------------------
    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Keys are compared with getString(...).equals(key), so a null or unknown key matches no
        // branch and the method returns false.
        String key = preference.getKey();
        Intent intent = null;

        if( getString(R.string.KEY_PREF_TAG_GENERAL_BOARD).equals(key) ) {
            intent = new Intent(this, TagSettingGeneralActivity.class);
            // Copies the extras this activity was started with, so both board screens receive what
            // the caller passed; the help screen gets none.
            intent.putExtras( getIntent());

        } else if( getString(R.string.KEY_PREF_TAG_TENNIS_BOARD).equals(key) ) {
            intent = new Intent(this, TagSettingTennisActivity.class);
            intent.putExtras( getIntent());

        } else if( getString(R.string.KEY_PREF_TAG_HELP).equals(key) ) {
            intent =new Intent(this, HelpScoreActivity.class);
        }

        if( intent != null ) {
            // 子画面を開く
            startActivityForResult(intent, REQCODE_SUBMENU);
            // Returning true marks the click as handled; false leaves it to default preference
            // handling.
            return true;
        }
        return false;
    }

}
