package com.renvetro.everio_sync_v4.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvetro.everio_sync_v4.R;

/**
 * Shows a point as up to two digit images over a base image.
 */
public class TagPointButton extends RelativeLayout {
    /**
     * Log Tag.
     */
    private static final String TAG  = "EVERIO TagPointButton";

    /**
     * Flag for enabled debugging.
     */
    private static final boolean D = false;

    /**
     * Indexes of the "plus" and "add" images in NUMBER_RESID.
     */
    private static final int PLUS = 10;
    private static final int ADD  = 11;

    /**
     * Resource ID of numerical image for "off".
     */
    private final int[] NUMBER_RESID = {
            R.drawable.btn_src_no_point0,
            R.drawable.btn_src_no_point1,
            R.drawable.btn_src_no_point2,
            R.drawable.btn_src_no_point3,
            R.drawable.btn_src_no_point4,
            R.drawable.btn_src_no_point5,
            R.drawable.btn_src_no_point6,
            R.drawable.btn_src_no_point7,
            R.drawable.btn_src_no_point8,
            R.drawable.btn_src_no_point9,
            R.drawable.btn_src_no_pointplus,
            R.drawable.btn_src_add,
    };

    /**
     * Value for "ADD" that is registered beforehand.
     */
    public final static int POINT_ADD = -3;

    /**
     * Value for "plus one" that is registered beforehand.
     */
    public final static int POINT_PLUSONE = -2;

    /**
     * Value for point.
     */
    private        int mPoint = 1;

    /**
     * Handle for Image View.
     */
    private ImageView mIvBase;
    private ImageView mIvNum0;
    private ImageView mIvNum1;

    public TagPointButton(Context context) {
        this(context, null);
    }
    public TagPointButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        /*
         * Inflate layout.
         */
        View.inflate(context, R.layout.tag_pointbutton, this);

        /*
         * Set handle.
         */
        mIvBase = findViewById(R.id.ImageView_Base);
        mIvNum0 = findViewById(R.id.ImageView_Number00);
        mIvNum1 = findViewById(R.id.ImageView_Number01);

        /*
         * Set initial value.
         */
        setPoint(mPoint);

    }

    /**
     * Set enabled or disabled.
     *
     * @param enabled Set to enabled, otherwise disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public void setBgImage(int resId){
        if (mIvBase != null) {
            mIvBase.setImageResource(0);
            mIvBase.setImageResource(resId);
        }
    }

    /**
     * Get the point of this button.
     *
     * @return Point of this button.
     */
    public int getPoint() {
        return mPoint;
    }

    /**
     * Set point display.
     *
     * @param point Point to display.
     */
    public void setPoint(int point) {
        int resId10 = 0;
        int resId01 = 0;
        int visibility = GONE;

        // For 1..99 the tens and units digits are shown separately, e.g. 27 gives images 2 and 7.
        // For 7 the tens digit is 0 and its image is hidden.
        if (1 <= point && point <= 99) {
            mPoint = point;
            int current10 = point / 10;
            int current01 = point % 10;
            resId10 = NUMBER_RESID[current10];
            resId01 = NUMBER_RESID[current01];
            visibility = (current10 == 0) ? GONE : VISIBLE;
        } else {
            // Both special values store 1, so getPoint returns 1 while "+1" or the add image is
            // displayed.
            switch (point) {
                case POINT_PLUSONE:
                    mPoint = 1;
                    resId10 = NUMBER_RESID[PLUS];
                    resId01 = NUMBER_RESID[1];
                    visibility = VISIBLE;
                    break;

                case POINT_ADD:
                    mPoint = 1;
                    resId10 = NUMBER_RESID[0];
                    resId01 = NUMBER_RESID[ADD];
                    visibility = GONE;
                    break;

                default:
                    // Any other value (0, 100 or more, other negatives) is ignored; mPoint and the
                    // images stay as they were.
                    return;
            }
        }

        /*
         * Numerical resources setting
         * (Base resources are universal).
         */
        if (mIvNum1 != null) {
            mIvNum1.setImageResource(0);
            mIvNum1.setImageResource(resId10);
            mIvNum1.setVisibility(visibility);
        }
        if (mIvNum0 != null) {
            mIvNum0.setImageResource(0);
            mIvNum0.setImageResource(resId01);
            // The units image is always shown. Only the tens image is hidden, for single digits
            // and for ADD.
            mIvNum0.setVisibility(VISIBLE);
        }
    }
}
