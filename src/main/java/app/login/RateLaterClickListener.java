package app.login;

import android.view.View;

/**
 * Listener for when the user clicks 'later'. Sets the is_rated state to false but resets the counter.
 */
public class RateLaterClickListener implements View.OnClickListener {

  public final SolutionsFragment owner;

  public RateLaterClickListener(SolutionsFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    // is_rated is set to false so the prompt stays eligible, and "count" starts again from zero.
    owner.shortcutPrefs
      .edit()
      .putBoolean("is_rated", false)
      .putInt("count", 0)
      .apply();

    owner.completeRatingLayout.setVisibility(View.GONE);

    // increment the rate later clicked count
    int previous = owner.shortcutPrefs.getInt("TAG_RATE_LATER_CLICKED_COUNT", 0);
    owner.shortcutPrefs.edit().putInt("TAG_RATE_LATER_CLICKED_COUNT", previous + 1).apply();
  }
}
