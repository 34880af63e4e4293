/*
 * Battery indicator that passes a seven-entry drawable table to IndexIconView, where indexes 0 to
 * 5 select the icons assigned below and AC (6) selects the AC icon.
 */
package com.renvetro.everio_sync_v4.platform.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.renvetro.everio_sync_v4.R;

public class BatteryIconView extends IndexIconView {

    public final static int AC = 6;
    public final static int COUNT = 7;
    
    private final static int[] RESOURCES;
    static {
    	// The size 7 matches COUNT.
    	RESOURCES = new int[7];
        RESOURCES[AC] = R.drawable.icon_indi_bat_ac;
        RESOURCES[0] = R.drawable.icon_indi_bat_r0;
        RESOURCES[1] = R.drawable.icon_indi_bat_r1;
        RESOURCES[2] = R.drawable.icon_indi_bat_y1;
        RESOURCES[3] = R.drawable.icon_indi_bat_y2;
        RESOURCES[4] = R.drawable.icon_indi_bat_g2;
        RESOURCES[5] = R.drawable.icon_indi_bat_g3;

    }

    public BatteryIconView(Context context, AttributeSet attrs) {
        super(context, attrs, RESOURCES);
        // Replaces the index 0 image set by the base constructor, so a new view starts on index 5.
        setIndex(5);
    }

}
