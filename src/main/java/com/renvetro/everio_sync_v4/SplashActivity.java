/*
 * Routing activity with no layout of its own: it reads one boolean from the default shared
 * preferences and starts either the top screen or the EULA screen.
 */
package com.renvetro.everio_sync_v4;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 利用規約に同意済みならトップ画面、未同意なら利用規約画面へ
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Intent intent;
        // A missing key counts as false, so a fresh install goes to EulaActivity.
        if (pref.getBoolean(getString(R.string.KEY_PREF_EULA), false)) {
            intent = new Intent(getApplicationContext(), TopScreenActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), EulaActivity.class);
        }
        startActivity(intent);
        // Finishing removes this activity from the back stack, so Back from the next screen does
        // not return here.
        finish();
    }
}
