/*
 * A seek bar preference for video length that shows a derived value next to the bar. The value is
 * the progress times a step, plus a minimum, both read from integer resources. For example, with a
 * step of 5 and a minimum of 10, progress 3 shows 25. Each bind looks up the label and the seek
 * bar, and each drag refreshes the label.
 */
package com.renvetro.everio_sync_v4.platform.preference;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.renvetro.everio_sync_v4.R;

/**
 * 動画時間
 *
 */
public class MovieIntervalPreference extends SeekBarPreference {
    private TextView dialogValue;
    private int add;
    private int minValue;

    public MovieIntervalPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.dialogPreferenceStyle);
    }

    public MovieIntervalPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        // The bar's maximum progress comes from video_length_max. The layout is used as the row's
        // widget layout.
        super(context, attrs, defStyleAttr, R.layout.movie_interval_setting, R.integer.video_length_max);

        Resources res = context.getResources();
        add = res.getInteger(R.integer.video_length_add);
        minValue = res.getInteger(R.integer.video_length_min_value);
    }

    public int getValue() {
        // The stored progress is the step count, not this derived value.
        return getProgress() * add + minValue;
    }

    @Override
    protected void onPreferenceChanged() {
    }

    @Override
    protected void onDialogProgressChanged() {
        getValue();
        if (null != dialogValue) {
            dialogValue.setText(String.valueOf(getValue()));
        }
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        // The views are looked up again on every bind, because rows can be rebound with new views.
        dialogValue = (TextView) holder.findViewById(R.id.movie_interval_dialog_value);
        setDialogSeekBar((SeekBar) holder.findViewById(R.id.movie_interval_dialog_seekbar));

        if (null != dialogValue) {
            dialogValue.setText(String.valueOf(getValue()));
        }
        super.onBindViewHolder(holder);
    }
}
