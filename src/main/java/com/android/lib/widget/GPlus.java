/*
 * Plays a one-time entry animation on list item views: each view slides up and grows to full size.
 * Positions already animated and the highest one seen are recorded, so scrolling back does not
 * replay it. clear() resets both, so the next pass animates from the top again.
 */
package com.android.lib.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class GPlus {
    int previousPosition = -1;
    SparseBooleanArray positionsMapper = new SparseBooleanArray();
    Context context;

    public GPlus(Context context) {
        this.context = context;
    }

    public void animate(View v, int position) {
        // Only new positions above the last animated one run; for example, after position 5,
        // positions 0 to 5 are all skipped.
        if (v != null && !positionsMapper.get(position) && position > previousPosition) {

            previousPosition = position;

            ViewCompat.setTranslationX(v, 0);
            // The view starts a quarter of the screen height lower (480 px on a 1920 px display)
            // at 70% by 55% scale, then decelerates to rest over 250 ms.
            ViewCompat.setTranslationY(v, context.getResources().getDisplayMetrics().heightPixels / 4);
            ViewCompat.setScaleX(v, 0.7f);
            ViewCompat.setScaleY(v, 0.55f);

            ViewPropertyAnimatorCompat vpac = ViewCompat.animate(v)
                    .translationX(0)
                    .translationY(0)
                    .setDuration(250)
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setInterpolator(new DecelerateInterpolator());

            vpac.start();

            positionsMapper.put(position, true);
        }

    }

    public void clear() {
        positionsMapper.clear();
        previousPosition = -1;
    }
}
