/*
 * Single-line text entry in an AlertDialog that accepts only printable ASCII and, optionally, a
 * maximum length. The constructor builds the input filters and the buttons. onPrepare, which must
 * run after the dialog content is created, finds the field and applies the text, hint, input type
 * and filters. The positive button passes the dialog, the entered text and the hint to the decide
 * listener.
 */
package com.renvetro.everio_sync_v4.platform.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.renvetro.everio_sync_v4.R;

public class TagTextInputDialog extends AlertDialog
implements DialogInterface.OnClickListener {

    //	==========================================================================================
    //	constants
    //	==========================================================================================
    private final static String	TAG = "TagTextInputDialog";
    private final static boolean D = false;

    //	==========================================================================================
    //	fields
    //	==========================================================================================
    private OnDecideListener mDecideListener;
    private EditText	mEtInput;
    /**
     * Applied in onPrepare; setInputType also updates it live once the field exists.
     */
    private int	mInputType;

    private InputFilter[]	mFilters;

    //	==========================================================================================
    //	public methods
    //	==========================================================================================
    /**
     * constructor
     * @param context context
     * @param limit The maximum number of characters allowed to enter.
     *              If the value is zero or less, there is nothing constraint.
     */
    public TagTextInputDialog(@NonNull Context context, int limit) {
        super(context);
        // Defaults to the visible-password variation of plain text.
        mInputType = InputType.TYPE_CLASS_TEXT |
            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

        // AsciiFilter comes first, so a rejected chunk is dropped before the length filter sees
        // it. With limit 5 and an existing "abc", pasting "defg" is cut to "de".
        if (limit > 0) {
            mFilters = new InputFilter [] {
                new AsciiFilter(),
                new InputFilter.LengthFilter(limit)
            };
        } else {
            mFilters = new InputFilter [] {
                new AsciiFilter(),
            };
        }

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setView(inflater.inflate(R.layout.tag_dlg_textinput, null));
        setIcon(0);
        String	stOk		= (String)getContext().getText(R.string.SS16);
        String	stCancel	= (String)getContext().getText(R.string.SS17);
        setButton(BUTTON_POSITIVE, stOk, this);
        setButton(BUTTON_NEGATIVE, stCancel, (OnClickListener)null);
    }

    /**
     *
     * @param value Initial input text
     * @param hint Hint display text
     */
    public void onPrepare(String value, String hint) {
        //	assigns views into the fields
        mEtInput = findViewById(R.id.EditText_InputText);
        mEtInput.setText(value);
        mEtInput.setHint(hint);
        mEtInput.setInputType(mInputType);
        mEtInput.setFilters(mFilters);
    }

    //	======================================================================
    //	event handlers
    //	======================================================================
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The hint is read back from the field, so the listener receives whatever onPrepare set
        // alongside the value.
        if (which == BUTTON_POSITIVE) {
            String value;

            //	If the decided button is pressed
            value = (mEtInput.getText() != null) ? mEtInput.getText().toString() : null;

            // Converts the hint character string
            String hint = (mEtInput.getHint() != null) ? mEtInput.getHint().toString() : null;

            if (mDecideListener != null) {
                mDecideListener.OnDecide(this, value, hint);
            }
        }
    }

    //	==========================================================================================
    //	public methods
    //	==========================================================================================
    public interface OnDecideListener {
        public void OnDecide(TagTextInputDialog dialog, String value, String hint);
    }

    public void setOnDecideListener(OnDecideListener l) {
        mDecideListener = l;
    }

    /**
     * Stores the type for onPrepare and applies it at once if onPrepare has already found the
     * field.
     */
    public void setInputType(int inputType) {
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
            // The whole inserted chunk must be printable ASCII, from space to tilde, or it is
            // rejected entirely: typing "a" passes, but pasting text that contains an accented
            // letter inserts nothing. An empty source, as in a deletion, fails the + pattern, but
            // returning "" still leaves the deletion intact.
            if (source.toString().matches("^[\u0020-\u007E]+$")) {
                return source;
            } else {
                return "";
            }
        }
    }
}
