/*
 * TextWatcher bound to a CourseSearchFragment. After every edit it passes the whole current query
 * to that fragment's courseAdapter.filter, and its other two callbacks do nothing.
 */
package app.login;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Locale;

/**
 * Filters the course list as the user types in the course search box.
 */
public class SearchTextWatcher implements TextWatcher {

    public final CourseSearchFragment fragment;

    public SearchTextWatcher(CourseSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The query is lower-cased with the device locale before filtering.
        fragment.courseAdapter.filter(s.toString().toLowerCase(Locale.getDefault()));
    }
}
