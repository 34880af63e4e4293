/*
 * A dialog preference with no state or behaviour of its own. Its constructors only chain to
 * DialogPreference, taking the style attribute from dialogPreferenceStyle when none is given and
 * passing null attributes when only a context is given.
 */
package com.renvetro.everio_sync_v4.platform.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.renvetro.everio_sync_v4.R;

/**
 * ライセンス設定.
 *
 */
public class LicensePreference extends DialogPreference {
    /**
    * コンストラクタ.
    *
    * @param context
    * @param attrs
    */
    public LicensePreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    public LicensePreference(Context context, AttributeSet attrs) {
        // This goes through the three-argument constructor, which uses the default style resource
        // of DialogPreference.
        this(context, attrs, R.attr.dialogPreferenceStyle);
    }

    /**
     * コンストラクタ.
     *
     * @param context
     * @param attrs
     */
    public LicensePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * コンストラクタ.
     *
     * @param context
     */
    public LicensePreference(Context context) {
        // With null attributes, all settings come from the style.
        this(context, null);
    }
}
