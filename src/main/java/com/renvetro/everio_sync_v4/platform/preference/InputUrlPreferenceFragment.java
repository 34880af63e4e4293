/*
 * Dialog that edits the URL of an InputUrlPreference in a custom layout. onPrepareDialogBuilder
 * inflates the layout and fills the field with the stored URL, and onDialogClosed saves the
 * trimmed text when OK was pressed and the change listener accepts it. No validation runs, so any
 * text, an empty one included, can be saved.
 */
package com.renvetro.everio_sync_v4.platform.preference;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.renvetro.everio_sync_v4.R;

public class InputUrlPreferenceFragment extends PreferenceDialogFragmentCompat {
    // コンポーネント
    private EditText editTextUrl;

    /**
     * Passes the preference key under ARG_KEY, which the base class uses to find the preference
     * that getPreference returns.
     */
    public static InputUrlPreferenceFragment newInstance(String key) {
        final InputUrlPreferenceFragment fragment = new InputUrlPreferenceFragment();
        final Bundle bundle = new Bundle(1);
        bundle.putString(ARG_KEY, key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        // URL用設定取得
        final InputUrlPreference preference = (InputUrlPreference)getPreference();

        // カスタムレイアウトを親に設定
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent since the builder attaches the view to the dialog.
        @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.input_url, null);
        builder.setView(view);

        // 各種ボタン
        builder.setTitle(preference.getDialogTitle())
                .setMessage(preference.getDialogMessage())
                .setPositiveButton(preference.getPositiveButtonText(), this)
                .setNegativeButton(preference.getNegativeButtonText(), this);

        // URL
        editTextUrl = (EditText) view.findViewById(R.id.input_url_text_url);
        // Starts from the stored URL, empty when none is saved.
        editTextUrl.setText(preference.getUrl());
    }

    @Override
    public void onDialogClosed(final boolean result) {
        if (result) {
            final InputUrlPreference preference = (InputUrlPreference)getPreference();
            // Surrounding spaces are dropped before the value is offered to the listener and
            // saved.
            final String url = editTextUrl.getText().toString().trim();
            // A listener returning false cancels the save; the text from the field is never null
            // here, so saveUrl always stores it when reached.
            if (preference.callChangeListener(url)) {
                preference.saveUrl(url);
            }
        }
    }

}
