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
    // Here email is saved as the university id (under two keys), password as the name and token as
    // the abbreviation.
    adapter.editor.putString("univ_id", university.email);
    adapter.editor.putString("univ_id_copy", university.email);
    adapter.editor.putString("univ_name", university.password);
    adapter.editor.putString("univ_abbr", university.token);
    adapter.editor.apply();
    // The broadcast repeats the same values as extras and asks the search screen to open course
    // selection.
    Intent intent = new Intent();
    intent.putExtra("fragment_name", "open course selection");
    intent.putExtra("univ_id", university.email);
    intent.putExtra("univ_name", university.password);
    intent.putExtra("univ_abbr", university.token);

    intent.setAction("ACTION_SEARCH");
    adapter.context.sendBroadcast(intent);
  }
}
