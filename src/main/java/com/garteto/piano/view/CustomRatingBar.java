/*
 * Shows a horizontal row of five star images, built in the constructor, with the first (int)
 * rating of them lit. While touchable, tapping star i relights the row for rating i + 1.
 * setTouchAble switches both a flag and each star's clickable state.
 */
package com.garteto.piano.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garteto.piano.R;

/**
 * A row of 5 stars; (int) rating of them are lit. When touchable, tapping star i sets rating i + 1.
 */
public class CustomRatingBar extends LinearLayout {

    private static final int STAR_COUNT = 5;
    private ImageView[] mStars = new ImageView[STAR_COUNT];
    private boolean mTouchAble = true;

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so the stars exist however the view is created.
     */
    public CustomRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            // A final copy of i, so each anonymous listener keeps its own star index.
            final int index = i;
            mStars[i] = new ImageView(context);
            mStars[i].setImageResource(R.drawable.icon_star_off);
            mStars[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTouchAble) {
                        setRating(index + 1);
                    }
                }
            });
            addView(mStars[i]);
        }
    }

    /**
     * The fraction is dropped. For example, 3.7 becomes 3, which lights stars 0 to 2, and anything
     * below 1 lights none.
     */
    public void setRating(float rating) {
        for (int i = 0; i < STAR_COUNT; i++) {
            mStars[i].setImageResource(i < (int) rating ? R.drawable.icon_star_on : R.drawable.icon_star_off);
        }
    }

    public void setTouchAble(boolean touchAble) {
        mTouchAble = touchAble;
        // Disabling clickability on each star stops taps from reaching their listeners, in
        // addition to the mTouchAble check.
        for (ImageView star : mStars) {
            star.setClickable(touchAble);
        }
    }
}
