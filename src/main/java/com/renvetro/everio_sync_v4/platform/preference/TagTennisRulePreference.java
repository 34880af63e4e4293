/*
 * Builds a list preference for tennis rule options from arrays of TagTypes enum constants. Each
 * setData overload fills the visible entries from each constant's string resource, uses name() as
 * the entry value, and records a parallel array of summaries. getSummary looks up the summary that
 * matches the currently selected value. callChangeListener always accepts the new choice and asks
 * for a redraw. Entry values take the name() form that TagPreferenceManager parses with valueOf.
 */
package com.renvetro.everio_sync_v4.platform.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import com.renvetro.everio_sync_v4.platform.data.TagTypes;

/**
 * A preference with list data.
 */
public class TagTennisRulePreference extends ListPreference {
    private static final boolean D = false;
    private static final String TAG = "TagTennisRulePreference";

    /**
     * The summaries are index-aligned with the entries and entry values. The array stays null
     * until a setData call, so getSummary returns null before then.
     */
    private CharSequence[] mSummaries;

    public TagTennisRulePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(TagTypes.NumOfSets[] list) {
        // A null list leaves the previous entries and summaries unchanged.
        if (list != null) {
            CharSequence[] entries = new CharSequence[list.length];
            CharSequence[] entryValues = new CharSequence[list.length];
            mSummaries = new CharSequence[list.length];
            for (int i = 0; i < list.length; i++) {
                entries[i] = getContext().getText(list[i].getStrResId());
                entryValues[i] = list[i].name();
                // For set counts, the summary is just the entry label, unlike the games and
                // advantage overloads, which load a separate summary resource.
                mSummaries[i] = entries[i];
            }
            setEntries(entries);
            setEntryValues(entryValues);
        }
    }

    public void setData(TagTypes.NumOfGames[] list) {
        if (list != null) {
            CharSequence[] entries = new CharSequence[list.length];
            CharSequence[] entryValues = new CharSequence[list.length];
            mSummaries = new CharSequence[list.length];
            for (int i = 0; i < list.length; i++) {
                entries[i] = getContext().getText(list[i].getStrResId());
                entryValues[i] = list[i].name();
                // The summary comes from its own resource, so it can say more than the short entry
                // label.
                mSummaries[i] = getContext().getText(list[i].getSummaryResId());
            }
            setEntries(entries);
            setEntryValues(entryValues);
        }
    }

    public void setData(TagTypes.AdvantageType[] list) {
        if (list != null) {
            CharSequence[] entries = new CharSequence[list.length];
            CharSequence[] entryValues = new CharSequence[list.length];
            mSummaries = new CharSequence[list.length];
            for (int i = 0; i < list.length; i++) {
                entries[i] = getContext().getText(list[i].getStrResId());
                entryValues[i] = list[i].name();
                mSummaries[i] = getContext().getText(list[i].getSummaryResId());
            }
            setEntries(entries);
            setEntryValues(entryValues);
        }
    }

    public void setData(TagTypes.TiebreakType[] list) {
        if (list != null) {
            CharSequence[] entries = new CharSequence[list.length];
            CharSequence[] entryValues = new CharSequence[list.length];
            mSummaries = new CharSequence[list.length];
            for (int i = 0; i < list.length; i++) {
                entries[i] = getContext().getText(list[i].getStrResId());
                entryValues[i] = list[i].name();
                // As with set counts, the tiebreak summary reuses the entry label.
                mSummaries[i] = entries[i];
            }
            setEntries(entries);
            setEntryValues(entryValues);
        }
    }

    @Override
    public CharSequence getSummary() {
        // findIndexOfValue returns -1 when the value is null or not among the entry values, and
        // the summary is then null. For example, if "Sets3" is entry 1, the result is
        // mSummaries[1].
        final int index = findIndexOfValue(getValue());
        if (mSummaries != null && (0 <= index) && (index < mSummaries.length)) {
            return mSummaries[index];
        } else {
            return null;
        }
    }

    @Override
    public boolean callChangeListener(Object newValue) {
        // The listener's verdict is ignored and true is always returned, so ListPreference goes on
        // to store the new value. notifyChanged asks the hosting list to rebind this preference.
        super.callChangeListener(newValue);
        notifyChanged();
        return true;
    }
}
