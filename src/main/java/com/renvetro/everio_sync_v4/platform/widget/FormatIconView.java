/*
 * Icon view that maps the AVCHD and MP4 index constants to drawables, hands that table to
 * IndexIconView, and starts at index MP4.
 */
package com.renvetro.everio_sync_v4.platform.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.renvetro.everio_sync_v4.R;

public class FormatIconView extends IndexIconView {

    public final static int AVCHD = 0;
    public final static int MP4 = 1;
    
    public final static int COUNT = 2;
    
    private final static int[] RESOURCES;
    static {
    	// The table has COUNT entries, so valid indices run from 0 to COUNT - 1.
    	RESOURCES = new int[COUNT];
        RESOURCES[AVCHD] = R.drawable.icon_format_avchd;
        RESOURCES[MP4] = R.drawable.icon_format_mp4;

    }

    public FormatIconView(Context context, AttributeSet attrs) {
        super(context, attrs, RESOURCES);
        setIndex(MP4); 
    }

}
