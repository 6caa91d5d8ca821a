/*
 * Records a "no" answer to the rating prompt: each click saves "no" under did_you_like_app in the
 * fragment's shortcutPrefs, then hides didYouLikeLayout and shows notLikedAppView, with no network
 * check.
 */
package app.login;

import android.content.SharedPreferences;
import android.view.View;

public class DislikeAppClickListener implements View.OnClickListener {
    public final SolutionsFragment fragment;

    public DislikeAppClickListener(SolutionsFragment solutionsFragment) {
        this.fragment = solutionsFragment;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences.Editor editor = fragment.shortcutPrefs.edit();
        editor.putString("did_you_like_app", "no");
        editor.apply();

        fragment.didYouLikeLayout.setVisibility(View.GONE);
        fragment.notLikedAppView.setVisibility(View.VISIBLE);
    }
}
