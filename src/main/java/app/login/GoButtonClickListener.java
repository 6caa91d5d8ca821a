package app.login;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Listener for the 'go' button of the liked-the-app panel: opens the app's store listing, marks
 * the app as rated and hides the rating prompt.
 */
public class GoButtonClickListener implements View.OnClickListener {

  public final SolutionsFragment owner;

  public GoButtonClickListener(SolutionsFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    // apply updates the in-memory preferences at once, so the flag is set before the store screen
    // opens even though the disk write runs later.
    owner.shortcutPrefs.edit().putBoolean("is_rated", true).apply();
    owner.completeRatingLayout.setVisibility(View.GONE);

    String packageName = owner.getActivity().getPackageName();
    owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
  }
}
