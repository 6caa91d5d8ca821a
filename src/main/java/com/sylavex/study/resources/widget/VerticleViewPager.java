package com.sylavex.study.resources.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A {@link ViewPager} that supports flipping vertically.
 */
public class VerticleViewPager extends ViewPager {

    public static class EmptyPageListener implements ViewPager.j_2 {

        public EmptyPageListener() {
        }
    }

    public VerticleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        EmptyPageListener bv = new EmptyPageListener();
        int i = 1;
        if (V != null) {
            i = 0;
        }
        V = bv;
        setChildrenDrawingOrderEnabled(true);
        a0 = 2;
        W = 2;
        if (i != 0) {
            q(g);
        }
        setOverScrollMode(2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        flingTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        flingTouchEvent(ev);
        boolean handled = super.onInterceptTouchEvent(ev);
        // Swap back so child views see the original coordinates
        flingTouchEvent(ev);
        return handled;
    }

    // Swaps the X and Y coordinates of the event, scaled to the view size
    public final MotionEvent flingTouchEvent(MotionEvent tev) {
        float width = (float) getWidth();
        float height = (float) getHeight();
        tev.setLocation((tev.getY() / height) * width, (tev.getX() / width) * height);
        return tev;
    }
}
