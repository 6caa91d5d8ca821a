package app.ui.papers;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * fragments and titles are parallel lists, one entry per tab at the same index. Always add to both
 * together.
 */
public class TabsPagerAdapter extends b.m.a.q {

    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    public TabsPagerAdapter(b.m.a.j_2 fm) {
        super(fm);
    }

    @Override
    public Fragment f(int position) {
        return fragments.get(position);
    }

    @Override
    public int c() {
        return fragments.size();
    }

    @Override
    public CharSequence d(int position) {
        return titles.get(position);
    }

}
