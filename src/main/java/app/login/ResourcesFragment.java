/*
 * Builds a three-tab pager holding question papers, syllabus and books. It fills a
 * TabsPagerAdapter's parallel fragment and title lists, sets that adapter on a ViewPager and binds
 * a TabLayout to the pager.
 */
package app.login;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ui.papers.TabsPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.sylavex.study.resources.R;

public class ResourcesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_resources, container,
                false);

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        viewPager.setCurrentItem(0);

        // The child fragment manager is used because the pages are nested inside this fragment and
        // should live and die with it.
        final TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
        Fragment qpFragment = new QpFragment();
        // Fragments and titles are added in pairs, so the title at index i labels the fragment at
        // index i.
        adapter.fragments.add(qpFragment);
        adapter.titles.add("Ques. Papers");
        Fragment syllabusFragment = new SyllabusFragment();
        adapter.fragments.add(syllabusFragment);
        adapter.titles.add("Syllabus");
        Fragment booksFragment = new BooksFragment();
        adapter.fragments.add(booksFragment);
        adapter.titles.add("Books");
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout);
        // This is bound after setAdapter so the tabs are created from the three pages already
        // present.
        tabLayout.setupWithViewPager(viewPager);
        Log.v("resourcesFragment", "ResourcesFragment Inflated");
        return rootView;

    }
}
