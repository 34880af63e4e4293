/*
 * Dialog preference that stores a camera URL as a plain string; getUrl and saveUrl read and write
 * it without any format check.
 */
package com.renvetro.everio_sync_v4.platform.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.renvetro.everio_sync_v4.R;

/**
 * カメラURL入力設定.
 *
 */
public class InputUrlPreference extends DialogPreference {
    public InputUrlPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public InputUrlPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.dialogPreferenceStyle);
    }

    /**
     * 設定URLの取得
     *
     * @return URL
     */
    public String getUrl() {
        // Falls back to an empty string when nothing is stored.
        return getPersistedString("");
    }

    /**
     * URLの保存
     *
     * @param url
     */
    public void saveUrl(final String url) {
        // Only null is rejected; an empty string is stored like any other value, and notifyChanged
        // refreshes the preference's display.
        if (null != url) {
            persistString(url);
            notifyChanged();
        }
    }
}
