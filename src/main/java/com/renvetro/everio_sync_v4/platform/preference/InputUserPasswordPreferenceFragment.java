/*
 * Shows the dialog that edits an InputUserPasswordPreference. onPrepareDialogBuilder inflates a
 * layout with two text fields and fills them from the preference's stored user name and password.
 * onDialogClosed then reads both fields and joins them with a colon to ask the change listener.
 * Only when the listener agrees does it save through saveUserPass. The two EditText fields are the
 * state shared between these calls, so onPrepareDialogBuilder has to run before onDialogClosed.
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

public class InputUserPasswordPreferenceFragment extends PreferenceDialogFragmentCompat {
    // コンポーネント
    private EditText editTextUser;
    private EditText editTextPass;

    /**
     * The key goes under ARG_KEY, which PreferenceDialogFragmentCompat uses to find the preference
     * that getPreference() returns. This makes the cast to InputUserPasswordPreference depend on
     * that key naming such a preference.
     */
    public static InputUserPasswordPreferenceFragment newInstance(String key) {
        final InputUserPasswordPreferenceFragment fragment = new InputUserPasswordPreferenceFragment();
        final Bundle bundle = new Bundle(1);
        bundle.putString(ARG_KEY, key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        // ユーザ名/パスワード用設定取得
        final InputUserPasswordPreference preference = (InputUserPasswordPreference)getPreference();

        // カスタムレイアウトを親に設定
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // The view is inflated with no parent because builder.setView attaches it to the dialog.
        @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.input_user_pass, null);
        builder.setView(view);

        // 各種ボタン
        builder.setTitle(preference.getDialogTitle())
                .setMessage(preference.getDialogMessage())
                .setPositiveButton(preference.getPositiveButtonText(), this)
                .setNegativeButton(preference.getNegativeButtonText(), this);

        // ユーザ名
        editTextUser = (EditText) view.findViewById(R.id.input_user_pass_text_user);
        // Each field is filled only if the layout holds that id.
        if (null != editTextUser) {
            final String username = preference.getUsername();
            editTextUser.setText(username);
        }
        // パスワード
        editTextPass = (EditText) view.findViewById(R.id.input_user_pass_text_pass);
        if (null != editTextPass) {
            final String password = preference.getPassword();
            editTextPass.setText(password);
        }
    }

    @Override
    public void onDialogClosed(final boolean result) {
        // result is true when the positive button closed the dialog, so any other close stores
        // nothing.
        if (result) {
            final InputUserPasswordPreference preference = (InputUserPasswordPreference)getPreference();
            // This relies on both fields having been set in onPrepareDialogBuilder.
            final String username = editTextUser.getText().toString();
            final String password = editTextPass.getText().toString();
            // The listener receives the same "user:password" form that is persisted. Returning
            // false leaves the stored value unchanged.
            if (preference.callChangeListener(username + ":" + password)) {
                preference.saveUserPass(username, password);
            }
        }
    }

}
