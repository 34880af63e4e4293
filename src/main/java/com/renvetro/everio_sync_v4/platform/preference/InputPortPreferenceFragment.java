/*
 * Dialog that edits the port of an InputPortPreference with live validation.
 * onPrepareDialogBuilder inflates the custom layout, fills the field with the stored port and
 * attaches a watcher that calls updateError on each change; onStart calls it once more after the
 * dialog is shown, when its positive button exists. updateError shows the error text and disables
 * OK while the trimmed input is not a valid port, and onDialogClosed saves the input only if OK
 * was pressed, the value is valid and the change listener agrees.
 */
package com.renvetro.everio_sync_v4.platform.preference;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.renvetro.everio_sync_v4.R;

public class InputPortPreferenceFragment extends PreferenceDialogFragmentCompat {
    // コンポーネント
    private EditText editTextPort;
    /**
     * Both views are assigned in onPrepareDialogBuilder and used later by updateError and
     * onDialogClosed.
     */
    private TextView textError;

    /**
     * The key under ARG_KEY is how the base class finds the preference that getPreference returns.
     */
    public static InputPortPreferenceFragment newInstance(String key) {
        final InputPortPreferenceFragment fragment = new InputPortPreferenceFragment();
        final Bundle bundle = new Bundle(1);
        bundle.putString(ARG_KEY, key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        // ポート番号用設定取得
        final InputPortPreference preference = (InputPortPreference)getPreference();

        // カスタムレイアウトを親に設定
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent because the dialog builder attaches it.
        @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.input_port, null);
        builder.setView(view);

        // 各種ボタン
        builder.setTitle(preference.getDialogTitle())
                .setMessage(preference.getDialogMessage())
                .setPositiveButton(preference.getPositiveButtonText(), this)
                .setNegativeButton(preference.getNegativeButtonText(), this);

        // ポート番号
        textError = (TextView) view.findViewById(R.id.input_port_text_error);
        editTextPort = (EditText) view.findViewById(R.id.input_port_text_port);
        // Shows the stored port, or "80" when none is stored; this setText triggers no
        // updateError, as the watcher is attached only afterwards.
        editTextPort.setText(preference.getPort());
        editTextPort.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 入力のたびに範囲を確認する
                updateError();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart shows the dialog, so here the positive button exists and can be disabled
        // for an invalid starting value.
        updateError();
    }

    @Override
    public void onDialogClosed(final boolean result) {
        if (result) {
            final InputPortPreference preference = (InputPortPreference)getPreference();
            // Trimmed as in updateError, so " 8080 " is validated and saved as "8080".
            final String port = editTextPort.getText().toString().trim();
            // Validity is checked again here instead of relying on the button state;
            // callChangeListener lets an attached listener reject the value, in which case nothing
            // is stored.
            if (InputPortPreference.isValidPort(port) && preference.callChangeListener(port)) {
                preference.savePort(port);
            }
        }
    }

    /**
     * 入力値が0～65535の数値でなければエラー表示し、OKボタンを無効にする
     */
    private void updateError() {
        final boolean valid = InputPortPreference.isValidPort(editTextPort.getText().toString().trim());
        textError.setVisibility(valid ? View.GONE : View.VISIBLE);
        // getDialog is null before the dialog exists, and then only the error text is updated.
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (null != dialog) {
            final View positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (null != positive) {
                // Example: "70000" parses but exceeds 65535, so the error shows and OK stays
                // disabled until the text becomes valid.
                positive.setEnabled(valid);
            }
        }
    }

}
