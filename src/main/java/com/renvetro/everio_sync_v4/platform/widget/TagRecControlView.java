/*
 * Shows the recording button and a recording indicator inside the tag_rec_control layout of
 * BaseRemoconView; setRec switches the button's background between the record and pause images and
 * starts or stops a blink animation on the indicator.
 */
package com.renvetro.everio_sync_v4.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renvetro.everio_sync_v4.R;

public class TagRecControlView extends BaseRemoconView {

    private ImageButton button;
    /**
     * Tracks whether the blink animation is running, so repeated setRec calls with the same state
     * neither restart it nor clear it twice.
     */
    private boolean mIsMovingAnim = false;
    private ImageView indicator;

    public TagRecControlView(Context context) {
        this(context, null);
    }

    public TagRecControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagRecControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, R.layout.tag_rec_control);
    }

    @Override
    protected void onInit(View view) {
        if(view == null)
            return;
        button = view.findViewById(R.id.ImageButton_Rec);
        indicator = view.findViewById(R.id.ImageView_RecIndi);
        // Hidden at first; setRec expects onInit to have found both views.
        indicator.setVisibility(View.INVISIBLE);
    }

    public void setRec(boolean isRecording) {
        if (isRecording) {
            button.setBackgroundResource(0);
            button.setBackgroundResource(R.drawable.btn_base_score_rec);
            if(mIsMovingAnim == false){
                Animation filterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
                indicator.startAnimation(filterAnimation);
                mIsMovingAnim = true;
            }
        } else {
            button.setBackgroundResource(0);
            button.setBackgroundResource(R.drawable.btn_base_score_recpause);
            // Clearing the animation on pause and resetting the flag lets the next recording start
            // the blink again.
            if(mIsMovingAnim == true){
                indicator.clearAnimation();
                mIsMovingAnim = false;
            }
        }
    }
}
