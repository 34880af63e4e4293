/*
 * A list preference whose choices are three mark types, in the order Good, Check and Free. Each
 * choice is labelled with the type's string resource and stored under the type's enum name, with
 * Free as the default. The summary shows the label of the chosen entry. The overridden change
 * listener accepts every value and calls notifyChanged so that the summary follows a new choice.
 * setupListEntries fills any other ListPreference with the same three entries but sets no default.
 */
package com.renvetro.everio_sync_v4.platform.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import com.renvetro.everio_sync_v4.platform.data.TagTypes;

public class MarkingPreference extends ListPreference {
    private final static String TAG = "MarkingPreference";
    private static final boolean D = false;

    // コンストラクタ
    public MarkingPreference(final Context context) {
        this(context, null);
    }

    public MarkingPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // This array order is the order shown in the list, and the same order is used in
        // setupListEntries.
        final TagTypes.MarkType[] listValues = {TagTypes.MarkType.Good, TagTypes.MarkType.Check, TagTypes.MarkType.Free};
        final CharSequence[] entry = new CharSequence[listValues.length];
        final CharSequence[] entryValues = new CharSequence[listValues.length];

        for (int index = 0; index < listValues.length; ++index) {
            entry[index] = getContext().getText(listValues[index].getStrResId());
            // The enum name is what gets persisted, for example "Check" for the Check type.
            entryValues[index] = listValues[index].name();
        }

        setEntries(entry);
        setEntryValues(entryValues);
        setDefaultValue(TagTypes.MarkType.Free.name());

    }

    @Override
    public CharSequence getSummary() {
        // getEntry looks up the label whose entry value matches the stored value, so the summary
        // is the visible label, not the enum name.
        return getEntry();
    }

    @Override
    public boolean callChangeListener(Object newValue) {
        // The outcome of any registered listener is discarded. Returning true always lets
        // ListPreference store the new value.
        super.callChangeListener(newValue);
        // This asks for the preference view to be rebound, so getSummary is read again.
        notifyChanged();
        return true;
    }

    /**
     * Unlike the constructor, this does not set a default value on the given preference.
     */
    public static void setupListEntries(final Context context, final ListPreference listPreference) {
        final TagTypes.MarkType[] listValues = {TagTypes.MarkType.Good, TagTypes.MarkType.Check, TagTypes.MarkType.Free};
        final CharSequence[] entry = new CharSequence[listValues.length];
        final CharSequence[] entryValues = new CharSequence[listValues.length];

        for (int index = 0; index < listValues.length; ++index) {
            entry[index] = context.getText(listValues[index].getStrResId());
            entryValues[index] = listValues[index].name();
        }
        listPreference.setEntries(entry);
        listPreference.setEntryValues(entryValues);
    }
}
