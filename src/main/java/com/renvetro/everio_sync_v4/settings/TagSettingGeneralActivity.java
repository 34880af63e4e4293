/*
 * Shows a preference fragment as this screen's whole content and passes the launching intent's
 * game-start flag on to it. When this listener gets a click on the team-list or point-setting
 * preference, it opens the matching sub-screen. Both sub-screens report back under one request
 * code, and only an OK result is passed on as this activity's own result.
 */
package com.renvetro.everio_sync_v4.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;

import com.renvetro.everio_sync_v4.IgnoreSleep;
import com.renvetro.everio_sync_v4.R;

public class TagSettingGeneralActivity extends AppCompatActivity implements Preference.OnPreferenceClickListener {
    private static final String TAG="TagSettingGeneralAct";
    private static final boolean D=false;

    /**
     * Both sub-screens share this code, so onActivityResult cannot tell which one returned.
     */
    private static final int REQCODE_SUBMENU=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This has to run before super.onCreate, because window features cannot be requested once
        // content setup has begun.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // The fragment is added only on a fresh start. After recreation, the fragment manager
        // restores the existing fragment, and replacing it would discard its state.
        if (savedInstanceState == null) {
            TagSettingGeneralFragment fragment = TagSettingGeneralFragment.Companion.newInstance();
            Bundle args = new Bundle();
            // The same string resource is the key in both the intent and the arguments. The flag
            // is false when the extra is absent.
            args.putBoolean(
                    getString(R.string.KEY_EX_TAG_ISGAMESTART),
                    getIntent().getBooleanExtra(getString(R.string.KEY_EX_TAG_ISGAMESTART), false)
            );
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        new IgnoreSleep(this).setSleep();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQCODE_SUBMENU:
                // A cancelled sub-screen leaves this activity's result as it was. An OK one
                // overwrites it with the sub-screen's data.
                if (resultCode == Activity.RESULT_OK) {
                    setResult(resultCode, data);
                }
                break;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String prefKey = preference.getKey();
        if (getString(R.string.KEY_PREF_TAG_TEAMLIST).equals(prefKey)) {
            startActivityForResult(
                    new Intent(this, TagSettingTeamListActivity.class),
                    REQCODE_SUBMENU
            );
            return true;
        } else
            if (getString(R.string.KEY_PREF_TAG_POINT_SETTING).equals(prefKey)) {
                startActivityForResult(
                        new Intent(this, TagSettingPointTypeActivity.class),
                        REQCODE_SUBMENU
                );
                return true;
            }
        // Other preference keys are reported as unhandled.
        return false;
    }

}
