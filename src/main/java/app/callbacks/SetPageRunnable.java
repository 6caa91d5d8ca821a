/*
 * Runnable that moves the given fragment's pager to a stored page index when it runs. It keeps the
 * index so the page change can happen at a later run rather than when the object is built.
 */
package app.callbacks;

import com.sylavex.study.resources.activities.VivaSolutionsActivity;

public class SetPageRunnable implements Runnable {

    public final VivaSolutionsActivity.VivaFragment pagerHolder;
    public final int position;

    public SetPageRunnable(VivaSolutionsActivity.VivaFragment pagerHolder, int position) {
        this.pagerHolder = pagerHolder;
        this.position = position;
    }

    @Override
    public void run() {
        pagerHolder.pager.setCurrentItem(position);
    }

}
