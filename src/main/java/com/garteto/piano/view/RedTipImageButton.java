/*
 * Draws a small red dot on top of whatever the ImageButton itself renders. The setter moves the
 * dot along the top edge and forces a redraw.
 */
package com.garteto.piano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton with a small red dot drawn over its image.
 */
public class RedTipImageButton extends ImageButton {

    /**
     * The three-argument constructor creates this once, and the other two constructors chain into
     * it, so onDraw always has a paint to use.
     */
    private Paint mPaint;
    // Where the dot sits along the top edge: 0 left, 1 centre, 2 right.
    private int mRedTipPosition = 2;

    public RedTipImageButton(Context context) {
        this(context, null);
    }

    public RedTipImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public RedTipImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.RED);
    }

    /**
     * Any value other than 0 or 1 takes the right-hand branch in onDraw.
     */
    public void setRedTipPosition(int position) {
        mRedTipPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is 4dp, capped at half the shorter side. At density 2 that is 8px, but a view
        // 10px high gets 5. The centre's y equals the radius, so the dot touches the top edge.
        float radius = Math.min(4 * getResources().getDisplayMetrics().density,
                Math.min(getWidth(), getHeight()) / 2f);
        float cx;
        if (mRedTipPosition == 0) {
            cx = radius;
        } else if (mRedTipPosition == 1) {
            cx = getWidth() / 2f;
        } else {
            cx = getWidth() - radius;
        }
        canvas.drawCircle(cx, radius, radius, mPaint);
    }
}
