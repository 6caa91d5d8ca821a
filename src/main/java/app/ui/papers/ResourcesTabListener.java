/*
 * Click handler that switches the main activity's bottom navigation bar to the resources tab by
 * selecting that item id; the screen's context must be a MainActivity.
 */
package app.ui.papers;

import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;

public class ResourcesTabListener implements View.OnClickListener {
    public final ProductAdapter screen;

    public ResourcesTabListener(ProductAdapter screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        ((BottomNavigationView) ((MainActivity) this.screen.context).findViewById(R.id.bottomNavigationBar)).setSelectedItemId(R.id.resources);
    }
}
