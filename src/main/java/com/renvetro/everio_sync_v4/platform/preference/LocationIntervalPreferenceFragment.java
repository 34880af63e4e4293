/*
 * Builds the dialog for the location interval setting: a value label and a seek bar bound to a
 * LocationIntervalPreference. The preference is fetched once into a field and shared by the seek
 * bar listener, updateValue and onDialogClosed. Every seek bar move stores the progress through
 * setCurrentValue and shows getValue in the label. On a positive close, getCurrentValue is offered
 * to the change listener and, if accepted, saved with saveLocationInterval. The dialog shows only
 * a positive button and the builder is not cancelable.
 */
package com.renvetro.everio_sync_v4.platform.preference;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.renvetro.everio_sync_v4.R;

public class LocationIntervalPreferenceFragment extends PreferenceDialogFragmentCompat {
    // コンポーネント
    private TextView dialogValue;
    private TextView dialogUnit;
    private SeekBar dialogSeekBar;
    // 設定
    private LocationIntervalPreference preference;

    public static LocationIntervalPreferenceFragment newInstance(String key) {
        final LocationIntervalPreferenceFragment fragment = new LocationIntervalPreferenceFragment();
        final Bundle bundle = new Bundle(1);
        bundle.putString(ARG_KEY, key);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        // 位置情報取得間隔用設定取得
        preference = (LocationIntervalPreference)getPreference();

        // カスタムレイアウトを親に設定
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.location_interval_dialog, null);
        builder.setView(view);

        // 各種ボタン
        builder.setTitle(preference.getDialogTitle())
                .setCancelable(false)
                .setPositiveButton(preference.getPositiveButtonText(), this)
                .setNegativeButton(null, null);

        // データの取得
        preference.reloadData();

        // 値
        dialogValue = (TextView) view.findViewById(R.id.location_interval_dialog_value);
        // The label shows getValue, which can differ from the raw progress set through
        // setCurrentValue.
        dialogValue.setText(String.valueOf(preference.getValue()));

        // シークバー
        dialogSeekBar = (SeekBar) view.findViewById(R.id.location_interval_dialog_seekbar);
        if (null != dialogSeekBar) {
            dialogSeekBar.setThumbOffset(10);
            // The maximum is set before the progress, so the starting progress is checked against
            // the preference's maximum and not the seek bar's default maximum.
            dialogSeekBar.setMax(preference.getMaxValue());
            dialogSeekBar.setProgress(preference.getCurrentValue());
            // The listener is attached after the initial setProgress, so showing the starting
            // position does not call updateValue.
            dialogSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    // 値の変更
                    updateValue(progress);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }

    @Override
    public void onDialogClosed(final boolean result) {
        if (result) {
            // The interval comes from the preference, which updateValue kept in step with the seek
            // bar, not from the seek bar itself.
            int interval = preference.getCurrentValue();
            if (preference.callChangeListener(interval)) {
                preference.saveLocationInterval(interval);
            }
        }
    }

    /**
     * Pushes the raw progress into the preference first, so the following getValue reflects the
     * new position.
     */
    private void updateValue(final int value) {
        // 値の変更
        preference.setCurrentValue(value);
        dialogValue.setText(String.valueOf(preference.getValue()));
    }
}
