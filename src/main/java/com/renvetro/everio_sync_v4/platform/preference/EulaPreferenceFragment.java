/*
 * Dialog for an EulaPreference that shows the EULA text resource with one positive button and
 * saves nothing. It is created through newInstance with the preference key, which
 * PreferenceDialogFragmentCompat uses to find the preference that getPreference returns.
 */
package com.renvetro.everio_sync_v4.platform.preference;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.renvetro.everio_sync_v4.R;

public class EulaPreferenceFragment extends PreferenceDialogFragmentCompat {

    /**
     * ARG_KEY is the argument the base class reads to find the preference, so this factory is
     * needed rather than the bare constructor.
     */
    public static EulaPreferenceFragment newInstance(String key) {
        final EulaPreferenceFragment fragment = new EulaPreferenceFragment();
        final Bundle bundle = new Bundle(1);
        bundle.putString(ARG_KEY, key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        // 使用許諾契約書の本文を表示する(閉じるボタンのみ)
        final EulaPreference preference = (EulaPreference)getPreference();
        // The cast requires the key to belong to an EulaPreference; the null negative button
        // clears any cancel button the base class set, leaving only the positive one.
        builder.setTitle(preference.getDialogTitle())
                .setMessage(R.string.settings_eula_text)
                .setPositiveButton(preference.getPositiveButtonText(), this)
                .setNegativeButton(null, null);
    }

    @Override
    public void onDialogClosed(final boolean result) {
        // 表示のみのため保存するものはない
    }

}
