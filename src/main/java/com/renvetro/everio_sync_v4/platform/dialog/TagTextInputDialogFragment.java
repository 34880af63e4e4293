/*
 * Builds a text entry dialog from a DialogFragment. The argument constructor stores the context,
 * title, message, initial value, input type and filters, and onCreateDialog builds an AndroidX
 * AlertDialog from them around the text-input layout. The positive button sends the fragment and
 * the entered text to the decide listener; the negative button only closes the dialog. A fragment
 * recreated by the framework has none of these values and closes itself in onCreate.
 */
package com.renvetro.everio_sync_v4.platform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renvetro.everio_sync_v4.R;

public class TagTextInputDialogFragment extends DialogFragment {

    private OnDecideListener mDecideListener;
    /**
     * Used as the builder's context. Only the argument constructor sets it, so null marks a
     * fragment recreated through the empty constructor.
     */
    private Context mContext;
    private String mTitle;
    private String mMessage;
    private String mValue;
    private EditText mEtInput;
    private int mInputType;
    private InputFilter[]	mFilters;

    public TagTextInputDialogFragment() {
    }

    public TagTextInputDialogFragment(Context context, int limit, String title, String message, String value) {

        mContext = context;
        mTitle = title;
        mMessage = message;
        mValue = value;
        mInputType = InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

        // A limit of zero or less keeps only the ASCII filter, leaving the length unbounded;
        // AsciiFilter runs first either way.
        if (limit > 0) {
            mFilters = new InputFilter[] {
                    new AsciiFilter(),
                    new InputFilter.LengthFilter(limit)
            };
        } else {
            mFilters = new InputFilter[] {
                    new AsciiFilter(),
            };
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) {
            // 再生成時は呼び出し元の設定とリスナがないので閉じる
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // mContext is non-null here only for an instance made by the argument constructor;
        // onCreate turns dialog display off otherwise.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.tag_dlg_textinput, null);

        builder.setTitle(mTitle);
        builder.setMessage(mMessage);
        builder.setView(view);
        // The field reference is kept so that the positive button and setInputType can reach it.
        mEtInput = view.findViewById(R.id.EditText_InputText);
        mEtInput.setText(mValue);
        mEtInput.setInputType(mInputType);
        mEtInput.setFilters(mFilters);

        String stOk		= (String)getContext().getText(R.string.SS16);
        String stCancel	= (String)getContext().getText(R.string.SS17);

        builder.setPositiveButton(stOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = (mEtInput.getText() != null) ? mEtInput.getText().toString() : null;

                if (mDecideListener != null) {
                    mDecideListener.OnDecide(TagTextInputDialogFragment.this, value);
                }
            }
        });

        // The empty listener still gives a working cancel button, because AlertDialog closes
        // itself after the click.
        builder.setNegativeButton(stCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        return builder.create();
    }

    public interface OnDecideListener {
        public void OnDecide(TagTextInputDialogFragment dialog, String value);
    }

    public void setOnDecideListener(OnDecideListener l) {
        mDecideListener = l;
    }

    public void setInputType(int inputType) {
        // Stores the type for the next onCreateDialog and applies it at once if the field already
        // exists.
        mInputType = inputType;
        if (mEtInput != null) {
            mEtInput.setInputType(inputType);
        }
    }

    //	==========================================================================================
    //	classes
    //	==========================================================================================
    /**
     * InputFilter that limit characters to ASCII range
     */
    private static class AsciiFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Accepts an inserted chunk only if every character is printable ASCII from space to
            // tilde. Otherwise it returns "", which drops the whole chunk; a deletion still works
            // because its source is already empty.
            if (source.toString().matches("^[\u0020-\u007E]+$")) {
                return source;
            } else {
                return "";
            }
        }
    }
}
