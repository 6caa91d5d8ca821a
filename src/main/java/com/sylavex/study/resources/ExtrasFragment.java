/*
 * Builds the Extras tab's view. It inflates the layout, fills a TabsPagerAdapter with a profile
 * page and a contribute page, sets the adapter on the ViewPager, and lets the TabLayout build its
 * tabs from that pager.
 */
package com.sylavex.study.resources;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.login.ContributeFragment;
import app.login.ProfileFragment;
import app.ui.papers.TabsPagerAdapter;

import com.google.android.material.tabs.TabLayout;

/**
 * The Extras tab: the user's profile and the contribute page, in a ViewPager.
 */
public class ExtrasFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_extras, container, false);
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        // Uses the child fragment manager because the pages are nested inside this fragment; the
        // activity's manager would not tie them to this fragment's lifecycle.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
        // The fragments and titles lists are filled in step, so position 0 is Profile and position
        // 1 is Contribute.
        adapter.fragments.add(new ProfileFragment());
        adapter.titles.add("Profile");
        adapter.fragments.add(new ContributeFragment());
        adapter.titles.add("Contribute");

        viewPager.setAdapter(adapter);
        TabLayout tabLayout = view.findViewById(R.id.tablayout);
        // Called after setAdapter, so the tabs are built from an adapter that already holds both
        // pages.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }
}
