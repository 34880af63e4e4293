/*
 * Resolves the scoreboard background image. The wallpaper index saved through TagPreferenceManager
 * selects a row of RES_IDS, and the device orientation selects a column within that row. As a
 * dialog preference, the class also stores the chosen index as an int under its own preference key
 * through getValue and setValue.
 */
package com.renvetro.everio_sync_v4.platform.preference;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.renvetro.everio_sync_v4.R;

/**
 * A wallpaper preference.
 */
public class TagWallpaperPreference extends DialogPreference {
    private static final boolean D = false;
    private static final String TAG = "TagWallpaperPreference";

    /**
     * This row is used when the stored index is out of range, and it is the value getValue returns
     * when nothing is persisted.
     */
    static final int DEFAULT = 0;

    /** The width of the portrait picture. */
    public static final int WIDTH_PORTRAIT = 90;
    /** The height of the portrait picture. */
    public static final int HEIGHT_PORTRAIT = 90;

    /**
     * All the background resources.
     */
    public static final int[][] RES_IDS = new int[][] {
            new int[] {
                    R.drawable.back_score01,
                    R.drawable.back_p,
                    R.drawable.back_l
            },
            new int[] {
                    R.drawable.back_score02,
                    R.drawable.back_score02_p,
                    R.drawable.back_score02_l
            },
            new int[] {
                    R.drawable.back_score03,
                    R.drawable.back_score03_p,
                    R.drawable.back_score03_l
            },
            new int[] {
                    R.drawable.back_score04,
                    R.drawable.back_score04_p,
                    R.drawable.back_score04_l
            }
    };

    public TagWallpaperPreference(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }

    public TagWallpaperPreference(final Context context, final AttributeSet attrs) {
        // androidx's dialogPreferenceStyle attribute supplies the default styling.
        super(context, attrs, R.attr.dialogPreferenceStyle);
    }

    /**
     * Get a wallpaper resource ID for the current orientation.
     *
     * @return a resource ID of current wallpaper
     */
    public static int getBackgroundResourceId(Context context) {
        final int wallpaperIndex = TagPreferenceManager.getWallpaperType(context);
        int index;
        // With four rows, a stored -1 or 7 falls back to row 0 instead of throwing
        // ArrayIndexOutOfBoundsException.
        if (	wallpaperIndex < 0 ||
                RES_IDS.length <= wallpaperIndex) {
            index = DEFAULT;
        } else {
            index = wallpaperIndex;
        }

        // Landscape takes column 2, and any other orientation takes column 1, so column 0 of a row
        // is never returned here. The local variable is reused, so after this step it holds a
        // drawable ID, not a row index.
        if ((context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE)) {
            index = RES_IDS[index][2];
        } else {
            index = RES_IDS[index][1];
        }
        return index;
    }
    /**
     * Get the selected wallpaper index.
     * 
     * @return a wallpaper index
     */
    public int getValue() {
        // Returns the persisted int, or 0 if none has been stored.
        return getPersistedInt(DEFAULT);
    }

    public void setValue(final int value) {
        // No range check is done here; getBackgroundResourceId bounds the index it reads through
        // TagPreferenceManager.
        persistInt(value);
    }
}
