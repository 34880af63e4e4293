/*
 * An abstract preference that holds an integer progress, capped by a maximum read from an integer
 * resource, and persists it as an int. A subclass passes a layout that is shown inline in the
 * preference row, then hands over the SeekBar found there through setDialogSeekBar. Each user drag
 * caps the progress, persists it, and then calls onDialogProgressChanged followed by
 * onPreferenceChanged. The first value comes from onSetInitialValue: either the persisted int or
 * the XML default.
 */
package com.renvetro.everio_sync_v4.platform.preference;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.preference.DialogPreference;

/**
 * シークバーを使用した PreferenceDialogFragment の
 * Window 内容のレイアウト
 */
public abstract class SeekBarPreference extends DialogPreference {
    /**
     * This is the stored progress in seek bar steps. It is persisted on every user drag and by
     * commitProgress.
     */
    private int curProgress;
    private int maxProgress;
    private SeekBar dialogSeekBar;

    public SeekBarPreference(Context context, AttributeSet attrs, int dialogLayoutId, int preferenceMaxResId) {
        // A defStyle of 0 means no default style attribute is applied.
        this(context, attrs, 0, dialogLayoutId, preferenceMaxResId);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle, int dialogLayoutId, int preferenceMaxResId) {
        super(context, attrs, defStyle);
        // 指定したレイアウトのシークバーを持ったプリファレンスダイアログを選択
        setWidgetLayoutResource(dialogLayoutId);
        Resources res = context.getResources();
        maxProgress = res.getInteger(preferenceMaxResId);
        curProgress = 0;
        dialogSeekBar = null;
    }

    public void commitProgress() {
        persistInt(curProgress);
        // notifyChanged makes the row rebind, so the bound views show the persisted value.
        notifyChanged();
    }

    protected abstract void onPreferenceChanged();

    protected abstract void onDialogProgressChanged();

    public int getProgress() {
        return curProgress;
    }

    public void setProgress(int progress) {
        // Only the upper bound is enforced. A progress of 120 with a maximum of 100 becomes 100,
        // while negative values pass unchanged.
        if (maxProgress < progress) {
            progress = maxProgress;
        }
        curProgress = progress;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // If the attribute is missing or not an integer, the default is 0.
        return a.getInteger(index, 0);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // With no default given, the persisted int is read, falling back to 0. Otherwise the
        // default is adopted and written at once.
        if (defaultValue == null) {
            curProgress = getPersistedInt(0);
        } else {
            persistInt(curProgress = (Integer) defaultValue);
        }
    }

    protected void setDialogSeekBar(SeekBar seekBar) {
        dialogSeekBar = seekBar;
        if (null != dialogSeekBar) {
            // The maximum is set first, because SeekBar caps setProgress at its current maximum,
            // which is 100 by default.
            dialogSeekBar.setMax(maxProgress);
            dialogSeekBar.setProgress(curProgress);
            dialogSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // ユーザが動かした値を保存し、表示を更新する
                    if (fromUser) {
                        setProgress(progress);
                        // Every move is written immediately, without waiting for commitProgress.
                        persistInt(curProgress);
                        onDialogProgressChanged();
                        onPreferenceChanged();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }
}
