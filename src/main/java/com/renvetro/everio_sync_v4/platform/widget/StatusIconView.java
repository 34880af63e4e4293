/*
 * Status icon that shows either the pause or the recording indicator by handing its two drawables
 * to IndexIconView.
 */
package com.renvetro.everio_sync_v4.platform.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.renvetro.everio_sync_v4.R;

/**
 * ステータスのアイコン
 */
public class StatusIconView extends IndexIconView {
    /**
     * PAUSE and REC are positions in RESOURCES and COUNT equals its length, so a new state needs a
     * drawable in the matching slot.
     */
    public static final int PAUSE = 0;
    public static final int REC = 1;
    public static final int COUNT = 2;

    /**
     * ImageViewリソースの一覧
     */
    private static final int[] RESOURCES = {
            R.drawable.icon_indi_pause,
            R.drawable.icon_indi_rec,
    };

    public StatusIconView(Context context, AttributeSet attrs){
    	super(context, attrs, RESOURCES);
    }
}
