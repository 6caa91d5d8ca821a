/*
 * Saves the chosen university's id, name and abbreviation to the adapter's preferences. It then
 * broadcasts ACTION_SEARCH with fragment_name "open course selection" and the same three values.
 */
package app.ui.papers;

import android.content.Intent;
import android.view.View;

import app.device.LoginForm;

public class UniversityClickListener implements View.OnClickListener {
  public final SearchResultsAdapter adapter;
  public final LoginForm university;

  public UniversityClickListener(final SearchResultsAdapter adapter,
                          final LoginForm university) {
    this.adapter = adapter;
    this.university = university;
  }

  @Override
  public void onClick(View view) {
    // The university id is saved under two keys.
    adapter.editor.putString("univ_id", university.id);
    adapter.editor.putString("univ_id_copy", university.id);
    adapter.editor.putString("univ_name", university.name);
    adapter.editor.putString("univ_abbr", university.abbreviation);
    // apply runs before the broadcast, so a receiver that reads these preferences sees the new
    // values in memory.
    adapter.editor.apply();
    Intent intent = new Intent();
    intent.putExtra("fragment_name", "open course selection");
    intent.putExtra("univ_id", university.id);
    intent.putExtra("univ_name", university.name);
    intent.putExtra("univ_abbr", university.abbreviation);

    intent.setAction("ACTION_SEARCH");
    adapter.context.sendBroadcast(intent);
  }
}
