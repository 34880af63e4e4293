/*
 * Displays the license agreement screen with OK and Cancel buttons, which onResume makes visible
 * each time the activity returns to the foreground. Accepting writes an accepted flag together
 * with default values from resources into the default shared preferences, then starts
 * SplashActivity and closes this screen; Cancel only closes it.
 */
package com.renvetro.everio_sync_v4;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceManager;

public class EulaActivity extends Activity {
    private static final boolean D = false;

    private static final String TAG = "EVERIO EulaActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        View view = null;

        view = findViewById(R.id.eula_btn_ok);
        if (view != null) view.setVisibility(View.VISIBLE);

        view = findViewById(R.id.eula_btn_cancel);
        if (view != null) view.setVisibility(View.VISIBLE);

        // The IgnoreSleep setup runs on every resume, after the base class resume.
        super.onResume();
        IgnoreSleep ignoreSleep = new IgnoreSleep(this);
        ignoreSleep.setSleep();

    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Preferences are written before SplashActivity starts; apply updates the in-memory
     * preferences at once, so the next activity already sees the accepted flag and defaults even
     * if the disk write is still pending.
     */
    public void onClickOk(View view) {

        initPreferences();

        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        startActivity(intent);
        finish();
    }


    public void onClickCancel(View view) {
        finish();
    }


    /**
     * Each acceptance overwrites all eight listed keys with resource defaults, replacing any
     * values a user set earlier.
     */
    private void initPreferences() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor editor = null;
        if (pref != null) {
            editor = pref.edit();
        }

        // When no preferences or editor is available nothing is stored, yet onClickOk still moves
        // on to SplashActivity.
        if (editor != null) {
            Resources resources = getResources();
            editor.putBoolean(getString(R.string.KEY_PREF_EULA), true)
                    .putInt(getString(R.string.KEY_PREF_BACKGROUND), resources.getInteger(R.integer.pref_init_background))
                    .putString(getString(R.string.KEY_PREF_URL), resources.getString(R.string.pref_init_url))
                    .putString(getString(R.string.KEY_PREF_HTTP_AUTH), resources.getString(R.string.pref_init_http_auth))
                    .putBoolean(getString(R.string.KEY_PREF_MONITORING), resources.getBoolean(R.bool.pref_init_monitoring))
                    .putInt(getString(R.string.KEY_PREF_LOC_PERIOD), resources.getInteger(R.integer.pref_init_loc_period))
                    .putInt(getString(R.string.KEY_PREF_MOV_DURATION), resources.getInteger(R.integer.pref_init_mov_duration))
                    .putBoolean(getString(R.string.KEY_PREF_IGNORE_SLEEP), resources.getBoolean(R.bool.pref_init_ignore_sleep))
                    .apply();
        }
    }
}
