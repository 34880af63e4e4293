package com.renvetro.everio_sync_v4.platform.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renvetro.everio_sync_v4.R;

/**
 * Shows up to four TagPointButtons in two rows. A click is reported with the button's point and
 * this container's id.
 */
public class TagPointButtonsView extends LinearLayout implements View.OnClickListener {
    /**
     * Log Tag.
     */
    private static final String TAG                = "TagPointButtonsView";

    /**
     * Flag for enabled debugging.
     */
    private static final boolean D = false;

    /**
     * Number of buttons.
     */
    public static final int NUM_OF_POINTBUTTON   = 4;

    /**
     * Handle of Point Button.
     */
    private TagPointButton[] mPbPoint;

    private    LinearLayout[] mLlRow;

    /**
     * Resident in the number of buttons.
     */
    private int mNumOfButtons;

    /**
     * Listener for point button clicked.
     */
    private OnPointButtonClickListener mPointButtonClickListener;

    /**
     * Listener for point button clicked.
     */
    public interface OnPointButtonClickListener {
        /**
         * Listener when point button clicked.
         *
         * @param v The view that was clicked.
         * @param point Point of watched at point button.
         * @param id ID of caller view.
         */
        public void onPointButtonClick(View v, int point, int id);
    }

    /**
     * Constructor.
     *
     * @param context {@link Context} instance.
     */
    public TagPointButtonsView(Context context) {
        this(context, null);
    }

    /**
     * Constructor.
     *
     * @param context {@link Context} instance.
     * @param attrs   {@link AttributeSet} instance.
     */
    public TagPointButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read before inflating; recycled at the end of the constructor, after numOfButtons has
        // been taken from it.
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.TagPointButtons);
        /*
         * Inflate layout.
         */
        View.inflate(context, R.layout.tag_pointbuttons_4, this);

        /*
         * To get a handle button.
         */
        mPbPoint = new TagPointButton[NUM_OF_POINTBUTTON];

        // The layout must contain all four ids, because the loop below and setNumOfButtons
        // dereference every entry.
        mPbPoint[0] = findViewById(R.id.TagPointButton01);
        mPbPoint[1] = findViewById(R.id.TagPointButton02);
        mPbPoint[2] = findViewById(R.id.TagPointButton03);
        mPbPoint[3] = findViewById(R.id.TagPointButton04);

        /*
         * Set event listener for all buttons to inherit the callback to
         * a event listener for each button in this class.
         */
        for (TagPointButton tpbBtn: mPbPoint) {
            tpbBtn.setOnClickListener(this);
        }

        // setNumOfButtons fills one visibility per row, sized NUM_OF_POINTBUTTON / 2 = 2, matching
        // these two rows.
        mLlRow = new LinearLayout[2];
        mLlRow[0] = findViewById(R.id.LinearLayout_Row00);
        mLlRow[1] = findViewById(R.id.LinearLayout_Row01);

        setOrientation(VERTICAL);

        /*
         * Set the number of buttons.
         */
        mNumOfButtons = a.getInt(R.styleable.TagPointButtons_numOfButtons, NUM_OF_POINTBUTTON);
        // The attribute defaults to 4. Out-of-range values are clamped by setNumOfButtons.
        setNumOfButtons(mNumOfButtons);

        /*
         * Set the default point.
         */
        mPbPoint[0].setPoint(1);
        // Defaults 1 to 4 are set on all buttons, including hidden ones.
        mPbPoint[1].setPoint(2);
        mPbPoint[2].setPoint(3);
        mPbPoint[3].setPoint(4);

        a.recycle();
    }

    /**
     * Set a specific point for the button.
     *
     * @param no    ID of button(0 to {@link #NUM_OF_POINTBUTTON} - 1).
     * @param point Point to display.
     */
    public void setPoint(int no, int point) {
        // An index outside 1..3 silently addresses button 0 instead of throwing.
        switch (no) {
            case 1:
                mPbPoint[1].setPoint(point);
                break;

            case 2:
                mPbPoint[2].setPoint(point);
                break;

            case 3:
                mPbPoint[3].setPoint(point);
                break;

            case 0:
            default:
                mPbPoint[0].setPoint(point);
                break;

        }
    }

    /**
     * Point to get a specific button.
     *
     * @param no ID of button (0 to {@link #NUM_OF_POINTBUTTON} - 1).
     * @return Point that is set to the button.
     */
    public int getPoint(int no) {
        // As in setPoint, an index outside 1..3 reads button 0.
        int ret;
        switch (no) {
            case 1:
                ret = mPbPoint[1].getPoint();
                break;

            case 2:
                ret = mPbPoint[2].getPoint();
                break;

            case 3:
                ret = mPbPoint[3].getPoint();
                break;

            case 0:
            default:
                ret = mPbPoint[0].getPoint();
                break;

        }

        return ret;
    }

    /**
     * Set the number of buttons.
     *
     * @param num Number of buttons.
     */
    public void setNumOfButtons(int num) {
        setNumOfButtons(num, false);
    }

    /**
     * Set the number of buttons.
     *
     * @param num Number of buttons.
     * @param isSmallBase Flag for one button whether using a small background.
     */
    public void setNumOfButtons(int num, boolean isSmallBase) {
        /* Control */
        if(1 > num){
            // Clamped to 1..NUM_OF_POINTBUTTON, e.g. 0 becomes 1 and 7 becomes 4.
            num = 1;
        }
        if(NUM_OF_POINTBUTTON < num){
            num = NUM_OF_POINTBUTTON;
        }

        /* Store the number of buttons */
        mNumOfButtons = num;

        /* Display settings */
        int[] visibilityButton = new int[NUM_OF_POINTBUTTON];
        // NUM_OF_POINTBUTTON / 2 = 2 entries, one for each row in mLlRow.
        int[] visibilityRow = new int[NUM_OF_POINTBUTTON / 2];
        int bgResId;
        switch(mNumOfButtons) {
            /*
             * If Point displays 1-button.
             */
            case 1:
                /* Display settings of button. */
                visibilityButton[0] = VISIBLE;
                visibilityButton[1] = GONE;
                visibilityButton[2] = GONE;
                visibilityButton[3] = GONE;
                // With one button, the second row is hidden. Only this case honours isSmallBase;
                // all other counts use the small base.
                visibilityRow[0] = VISIBLE;
                visibilityRow[1] = GONE;

                /* Background */
                if (isSmallBase) {
                    bgResId = R.drawable.btn_base_score_point_s;
                } else {
                    bgResId = R.drawable.btn_base_score_point_l;
                }

                break;

            /*
             * If Point displays 2-button.
             */
            case 2:
                /* Display settings of button. */
                visibilityButton[0] = VISIBLE;
                visibilityButton[1] = VISIBLE;
                visibilityButton[2] = GONE;
                visibilityButton[3] = GONE;
                visibilityRow[0] = VISIBLE;
                visibilityRow[1] = GONE;

                /* Background */
                bgResId = R.drawable.btn_base_score_point_s;

                break;

            /*
             * If Point displays 3-button.
             */
            case 3:
                /* Display settings of button. */
                visibilityButton[0] = VISIBLE;
                visibilityButton[1] = VISIBLE;
                visibilityButton[2] = VISIBLE;
                visibilityButton[3] = GONE;
                visibilityRow[0] = VISIBLE;
                visibilityRow[1] = VISIBLE;

                /* Background */
                bgResId = R.drawable.btn_base_score_point_s;

                break;

            /*
             * If Point displays 4-buttons or other.
             */
            default:
                /* Display settings of button. */
                visibilityButton[0] = VISIBLE;
                visibilityButton[1] = VISIBLE;
                visibilityButton[2] = VISIBLE;
                visibilityButton[3] = VISIBLE;
                visibilityRow[0] = VISIBLE;
                visibilityRow[1] = VISIBLE;

                /* Background */
                bgResId = R.drawable.btn_base_score_point_s;

                break;
        }

        /*
         * Set the display as a button.
         */
        for (int i = 0; i < mPbPoint.length; i++) {
            mPbPoint[i].setVisibility(visibilityButton[i]);
        }

        for (int i = 0; i < mLlRow.length; i++) {
            mLlRow[i].setVisibility(visibilityRow[i]);
        }

        /* Set the background image */
        mPbPoint[0].setBgImage(bgResId);
    }

    /**
     * Get the number of buttons.
     *
     * @return Number of buttons
     */
    public int getNumOfButtons() {
        return mNumOfButtons;
    }

    /**
     * Set enabled or disabled.
     *
     * @param enabled Set to enabled, otherwise disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // ViewGroup.setEnabled does not reach child views, so each button is set here.
        for (TagPointButton b: mPbPoint) {
            b.setEnabled(enabled);
        }
    }

    /**
     * Set the event listener.
     *
     * @param lis {@link OnPointButtonClickListener} instance.
     */
    public void setOnPointButtonClickListener(OnPointButtonClickListener lis) {
        mPointButtonClickListener = lis;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View$OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        /*
         * To get the point of a button that is clicked.
         */
        TagPointButton tpb = (TagPointButton) v;
        // The cast holds because this listener is registered only on the TagPointButtons in the
        // constructor.
        int point = tpb.getPoint();
        
        /*
         * Notify the callback to the caller view at the time of occurrence
         * of the click event.
         */
        if (null != mPointButtonClickListener) {
            // Passes this container's id, not the button's, so one listener can tell several
            // instances apart.
            mPointButtonClickListener.onPointButtonClick(tpb, point, getId());
        }
    }
}
