/*
 * Wraps a prepared AndroidX AlertDialog in a DialogFragment. The constructor stores it and
 * onCreateDialog returns that same instance, so listeners set on it beforehand stay in effect.
 * When the framework recreates the fragment through the empty constructor the field is null, so
 * onCreate turns off dialog display and dismisses.
 */
package com.renvetro.everio_sync_v4.platform.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class TagColorDialogFragment extends DialogFragment {
    private AlertDialog mAlertDialog;

    public TagColorDialogFragment() {
    }

    public TagColorDialogFragment(@NonNull AlertDialog dialog) {
        mAlertDialog = dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mAlertDialog == null) {
            // 再生成時は渡されたダイアログがないので閉じる
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return mAlertDialog;
    }
}
