/*
 * Dialog-backed preference that adds nothing to DialogPreference except the two constructors
 * preference XML inflation uses.
 */
package com.renvetro.everio_sync_v4.platform.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.renvetro.everio_sync_v4.R;

/**
 * 位置情報設定.
 *
 */
public class GpsPreference extends DialogPreference {
    public GpsPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * The two-argument form used by XML inflation applies dialogPreferenceStyle as the default
     * style.
     */
    public GpsPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.dialogPreferenceStyle);
    }

}
