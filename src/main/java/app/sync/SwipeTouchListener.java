/*
 * Passes each touch on a view to a GestureDetector whose listener forwards single taps to onTap
 * and judges flings. Because onDown returns true, the detector receives the rest of each gesture.
 * A horizontal fling only makes onTouch return true; it fires no callback.
 */
package app.sync;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    public final GestureDetector gestureDetector;

    public SwipeTouchListener (Context context){
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        // A fling counts as a horizontal swipe when it is mostly horizontal and fast and long enough
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            float distanceX = e2.getX() - e1.getX();
            float distanceY = e2.getY() - e1.getY();
            // Distances are in pixels and velocity in pixels per second. A move of 150 right and
            // 30 down at 500 passes all three checks, while a move of 80 right fails the 100
            // threshold.
            if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                result = true;
            }
            return result;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Every single tap reaches onTap, so without an override the first tap throws a
            // NullPointerException, which is what throw null raises.
            onTap();
            return true ;
        }
    }

    // Meant to be overridden; the base implementation throws
    public void onTap(){
        throw null;
    }
}
