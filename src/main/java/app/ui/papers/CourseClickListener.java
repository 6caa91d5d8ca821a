package app.ui.papers;

import android.content.Intent;
import android.view.View;

import app.device.PushRecord;
import app.util.AppHelpers;

public class CourseClickListener implements View.OnClickListener {
  public final SearchResultsAdapter adapter;
  public final PushRecord course;

  public CourseClickListener(final SearchResultsAdapter adapter, final PushRecord course) {
    this.adapter = adapter;
    this.course = course;
  }

  @Override
  public void onClick(View view) {
    // Mapping: title is the course id, message the name, imageUrl the abbreviation, sentAt the
    // degree, and token the institute course id.
    adapter.editor.putString("course_id", course.title);
    adapter.editor.putString("course_name", course.message);
    AppHelpers.logBuilder(new StringBuilder().append("course_id="), course.title, "SearchAdapter");
    adapter.editor.putString("course_abbr", course.imageUrl);
    adapter.editor.putString("course_degree", course.sentAt);

    adapter.editor.putString("instituteCourseIdTag", course.token);
    AppHelpers.logBuilder(new StringBuilder().append("instituteCourseIdTag="), course.token, "SearchAdapter");
    adapter.editor.apply();
    // Asks the search screen to open semester selection. The extra key institute_course_id is
    // written as a literal.
    Intent intent = new Intent();
    intent.putExtra("fragment_name", "open sem selection");
    intent.putExtra("course_id", course.title);
    intent.putExtra("course_name", course.message);
    intent.putExtra("institute_course_id", course.token);

    intent.setAction("ACTION_SEARCH");
    adapter.context.sendBroadcast(intent);
  }
}
