/*
 * Location indicator that passes a three-entry drawable table to IndexIconView, indexed by INVALID
 * (0), VALID (1) and OFF (2).
 */
package com.renvetro.everio_sync_v4.platform.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.renvetro.everio_sync_v4.R;

public class LocationIconView extends IndexIconView {

    public final static int INVALID = 0;
    public final static int VALID = 1;

    public final static int OFF = 2;
    public final static int COUNT = 3;
    
    private final static int[] RESOURCES;
    static {
    	// The size 3 matches COUNT.
    	RESOURCES = new int[3];
        RESOURCES[INVALID] = R.drawable.icon_indi_gps_dis;
        RESOURCES[VALID] = R.drawable.icon_indi_gps;
        RESOURCES[OFF] = R.drawable.icon_indi_gps_off;
    }

    public LocationIconView(Context context, AttributeSet attrs) {
        super(context, attrs, RESOURCES);
        // Replaces the index 0 image set by the base constructor, so a new view starts on the OFF
        // icon.
        setIndex(OFF);
    }
}
