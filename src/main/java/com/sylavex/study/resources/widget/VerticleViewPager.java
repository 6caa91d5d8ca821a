package com.sylavex.study.resources.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A {@link ViewPager} that supports flipping vertically.
 */
public class VerticleViewPager extends ViewPager {

    public static class EmptyPageListener implements ViewPager.PageTransformer {

        public EmptyPageListener() {
        }

        // Pages within one page of the centre are shown: the pager's horizontal slide is undone
        // and the page is moved vertically instead; pages further away are hidden.
        @Override
        public void transformPage(View page, float position) {
            if (position < -1 || position > 1) {
                page.setAlpha(0f);
            } else {
                page.setAlpha(1f);
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        }
    }

    public VerticleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        EmptyPageListener bv = new EmptyPageListener();
        setPageTransformer(true, bv);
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
