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
 * 使用許諾契約書の表示.
 *
 */
public class EulaPreference extends DialogPreference {
    public EulaPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * The two-argument form used by XML inflation applies dialogPreferenceStyle as the default
     * style.
     */
    public EulaPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.dialogPreferenceStyle);
    }

}
