/*
 * Shows a record/pause button from the tag_recpause_control layout, switching its background image
 * with setRec and forwarding clicks to this view as listener.
 */
package com.renvetro.everio_sync_v4.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.renvetro.everio_sync_v4.R;

public class TagRecPauseControlView extends BaseRemoconView {

    private ImageButton button;

    public TagRecPauseControlView(Context context) {
        this(context, null);
    }

    public TagRecPauseControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagRecPauseControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, R.layout.tag_recpause_control);
    }

    @Override
    protected void onInit(View view) {
        if(view == null)
            return;
        button = view.findViewById(R.id.ImageButton_RecPause);
        // Registered only if the layout has the button; setRec and performClick expect it to be
        // found.
        if(button != null)
            button.setOnClickListener(this);
    }

    public void setRec(boolean isRecording) {
        if (isRecording) {
            button.setBackgroundResource(0);
            button.setBackgroundResource(R.drawable.btn_base_score_rec);
        } else {
            button.setBackgroundResource(0);
            button.setBackgroundResource(R.drawable.btn_base_score_recpause);
        }
    }

    @Override
    public boolean performClick() {
        // Programmatic clicks on this view go to the inner button, so they reach the listener set
        // in onInit.
        return button.performClick();
    }
}
