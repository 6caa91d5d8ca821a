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

    public static class VerticalPageTransformer implements ViewPager.PageTransformer {

        public VerticalPageTransformer() {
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
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        swapXY(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        swapXY(ev);
        boolean handled = super.onInterceptTouchEvent(ev);
        // Swap back so child views see the original coordinates
        swapXY(ev);
        return handled;
    }

    // Swaps the X and Y coordinates of the event, scaled to the view size
    public final MotionEvent swapXY(MotionEvent ev) {
        float width = (float) getWidth();
        float height = (float) getHeight();
        ev.setLocation((ev.getY() / height) * width, (ev.getX() / width) * height);
        return ev;
    }
}
