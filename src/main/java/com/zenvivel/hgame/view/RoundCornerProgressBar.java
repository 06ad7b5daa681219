/*
 * Draws a progress bar on a canvas: the setters store max and progress and request a redraw, and
 * onDraw paints the full-width track and then the fill over it, both with corners of half the
 * height.
 */
package com.zenvivel.hgame.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar drawn as a rounded track with a rounded fill of width progress / max.
 */
public class RoundCornerProgressBar extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private float mMax = 100;
    private float mProgress = 0;

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(Color.parseColor("#80FFFFFF"));
        mProgressPaint.setColor(Color.parseColor("#FFFF8C00"));
    }

    public void setMax(float max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, radius, radius, mTrackPaint);
        // e.g. width 300, progress 25, max 100 gives a 75-pixel fill.
        float width = getWidth() * mProgress / mMax;
        if (width > 0) {
            // A fill narrower than the height is widened to the height, e.g. 5 px at height 20
            // becomes 20 px, so it still shows as a round cap.
            mRect.set(0, 0, Math.max(width, 2 * radius), getHeight());
            canvas.drawRoundRect(mRect, radius, radius, mProgressPaint);
        }
    }
}
