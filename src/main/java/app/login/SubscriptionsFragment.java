package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.ui.papers.TabsPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.sylavex.study.resources.R;

/**
 * Hosts two tabs, solutions and viva questions, in a ViewPager.
 */
public class SubscriptionsFragment extends Fragment {

    public View view;
    public SolutionsFragment solutionsFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_subscriptions, container, false);
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
        Fragment fragment = solutionsFragment = new SolutionsFragment();
        // Fragments and titles are added in pairs, and their positions must stay aligned so that
        // each tab shows its own title.
        adapter.fragments.add(fragment);
        adapter.titles.add("Solutions");

        Fragment vivaFragment = new VivaFragment();
        adapter.fragments.add(vivaFragment);
        adapter.titles.add("Viva Questions");

        viewPager.setAdapter(adapter);
        TabLayout tabLayout = view.findViewById(R.id.tablayout);
        // Linking the tabs reads each page title from the adapter set above.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setEnabled(false);
        return view;
    }

    /**
     * Puts the solutions and viva tabs back into the main screen's root_frame, which another tab
     * may have taken over. Fresh tabs are built: the earlier ones were removed with their pager.
     */
    public void showContents() {
        ((FragmentActivity) view.getContext()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_frame, new SubscriptionsFragment()).commit();
    }

    /**
     * Refreshes whether the current product is unlocked by a stored active subscription.
     */
    public void getProductUnlockDetails() {
        solutionsFragment.checkSubscriptionInDb();
    }
}
