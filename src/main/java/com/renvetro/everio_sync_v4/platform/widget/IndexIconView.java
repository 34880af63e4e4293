/*
 * Image view base that shows one drawable from a table supplied by a subclass, chosen by an index.
 * setIndex clamps the index into the table, sets the image, and makes the view visible. visible
 * and invisible change the visibility only when the current state differs.
 */
package com.renvetro.everio_sync_v4.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public abstract class IndexIconView extends AppCompatImageView {

    private final int[] RESOURCE_IDS;
    private final int INDEX_COUNT;
    
	public IndexIconView(Context context, AttributeSet attrs, final int[] resources) {
		super(context, attrs);   
		RESOURCE_IDS = resources;
        if (RESOURCE_IDS != null) {
            INDEX_COUNT = RESOURCE_IDS.length;
        } else {
            INDEX_COUNT = 0;
        }
        // Shows the first table entry so that the view is never blank after construction;
        // subclasses then call setIndex again to set their own start index.
        setIndex(0);
	}
	
	/**
	 * Out-of-range values are clamped rather than rejected: with 7 entries, -2 shows entry 0 and 9
	 * shows entry 6.
	 */
	public void setIndex(int index) {
	    if (index < 0) {
	        index = 0;
	    } else if (index >= INDEX_COUNT){
	        index = INDEX_COUNT - 1;
	    }
        setImageResource(RESOURCE_IDS[index]);
        visible();
	}
	
	public void visible() { 
		int state = this.getVisibility();
		if(View.INVISIBLE == state || View.GONE == state) {
			setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Uses INVISIBLE, which keeps the layout space, and leaves a GONE view as it is.
	 */
	public void invisible() {
		if(View.VISIBLE == getVisibility()) {
			setVisibility(View.INVISIBLE);
		}
	}
}
