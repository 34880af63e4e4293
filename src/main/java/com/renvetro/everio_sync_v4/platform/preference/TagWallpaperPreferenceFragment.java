/*
 * Shows the wallpaper preference as a dialog holding a grid of wallpaper images; tapping one
 * stores its grid position as the preference value and closes the dialog. newInstance puts the
 * preference key in the arguments, and the base class uses it to find the preference that
 * onPrepareDialogBuilder and onItemClick read. The grid is filled from the first column of each
 * RES_IDS row, so a grid position is also a row index of that table.
 */
package com.renvetro.everio_sync_v4.platform.preference;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.renvetro.everio_sync_v4.R;

/**
 * A fragment for the wallpaper preference.
 */
public class TagWallpaperPreferenceFragment extends PreferenceDialogFragmentCompat
        implements AdapterView.OnItemClickListener {
    private static final boolean D = false;
    private static final String TAG = "TagWallpaperPreferenceFragment";

    /**
     * Create a new instance of this fragment with specified preference's key set.
     * 
     * @param key a preference's key
     * @return a new instance
     */
    public static TagWallpaperPreferenceFragment newInstance(String key) {
        final TagWallpaperPreferenceFragment fragment = new TagWallpaperPreferenceFragment();
        final Bundle args = new Bundle(1);
        // ARG_KEY is inherited from the base class, which reads it back to resolve
        // getPreference().
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        final TagWallpaperPreference prefs = (TagWallpaperPreference) getPreference();
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View layout = inflater.inflate(R.layout.select_background, null);
        builder.setView(layout);
        // Both buttons get null text, so a choice is made by tapping a grid cell rather than a
        // button.
        builder.setTitle(prefs.getTitle())
                .setPositiveButton(null, this)
                .setNegativeButton(null, this);

        // Get the list of wallpapers.
        final int count = TagWallpaperPreference.RES_IDS.length;
        // Entry i holds RES_IDS[i][0], the drawable for row i; with three rows the grid shows
        // positions 0 to 2.
        final Integer[] list = new Integer[count];
        for (int i = 0; i < count; i++) {
            list[i] = Integer.valueOf(TagWallpaperPreference.RES_IDS[i][0]);
        }

        // Setup.
        final GridView gridView = layout.findViewById(R.id.select_background_view);
        final GridAdapter adapter = new GridAdapter(
                getContext(), list, TagWallpaperPreference.WIDTH_PORTRAIT,
                TagWallpaperPreference.HEIGHT_PORTRAIT);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // Scrolls to the stored value, which is read as a position in the same RES_IDS order.
        gridView.setSelection(prefs.getValue());
    }

    /**
     * The value is already saved in onItemClick at the moment of the tap, so closing needs no
     * work.
     */
    @Override
    public void onDialogClosed(final boolean positiveResult) {
        // Nothing to do.
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        // Store the selected background and close the dialog.
        final TagWallpaperPreference prefs = (TagWallpaperPreference) getPreference();
        // The grid position is stored directly, since it equals the RES_IDS row index the list was
        // built from.
        prefs.setValue(position);
        getDialog().dismiss();
    }

    private static class GridAdapter extends ArrayAdapter<Integer> {

        private int mWidth;
        private int mHeight;

        GridAdapter(final Context context, final Integer[] objects, final int width,
                final int height) {
            // Resource 0 is passed because getView creates its own ImageView instead of inflating
            // a layout.
            super(context, 0, objects);
            mWidth = width;
            mHeight = height;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final View view;
            if (convertView == null) {
                final ImageView imageView = new ImageView(getContext());
                // Every cell gets the fixed portrait size from the preference, and FIT_XY
                // stretches the image to fill that box.
                imageView.setLayoutParams(new AbsListView.LayoutParams(mWidth, mHeight));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                view = imageView;
            } else {
                view = convertView;
            }
            final ImageView imageView = (ImageView) view;
            // Resetting to 0 first makes the next call load the image even when a recycled view
            // already holds the same resource id.
            imageView.setImageResource(0);
            imageView.setImageResource(getItem(position).intValue());
            return imageView;
        }
    }
}
