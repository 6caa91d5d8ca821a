/*
 * Records a "yes" answer to the rating prompt, but only while a network connection is active. The
 * saved preference and the swap from didYouLikeLayout to likedAppView happen together, so when
 * offline the prompt stays as it was.
 */
package app.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;

public class LikeAppClickListener implements View.OnClickListener {
    public final SolutionsFragment fragment;

    public LikeAppClickListener(SolutionsFragment solutionsFragment) {
        this.fragment=solutionsFragment;
    }

    @Override
    public void onClick(View view) {
        Context ctx = fragment.getActivity();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, so the check short-circuits to
        // false instead of dereferencing it.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        // Offline, nothing is saved and the prompt stays visible; a short Snackbar on the
        // activity_main_root view shows the no_net string instead.
        if (isConnected) {

            SharedPreferences.Editor editor = fragment.shortcutPrefs.edit();
            editor.putString("did_you_like_app", "yes");
            editor.apply();

            fragment.didYouLikeLayout.setVisibility(View.GONE);
            fragment.likedAppView.setVisibility(View.VISIBLE);
        } else
            Snackbar.make(fragment.getActivity().findViewById(R.id.activity_main_root),
                    fragment.getString(R.string.no_net),
                    Snackbar.LENGTH_SHORT)
                    .show();
    }
}
