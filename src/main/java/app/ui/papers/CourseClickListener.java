/*
 * Saves the chosen course to the adapter's shared preferences. It then broadcasts ACTION_SEARCH
 * with fragment_name "open sem selection" and the course id, name and institute course id for a
 * receiver registered for that action.
 */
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
    adapter.editor.putString("course_id", course.courseId);
    adapter.editor.putString("course_name", course.name);
    AppHelpers.logBuilder(new StringBuilder().append("course_id="), course.courseId, "SearchAdapter");
    adapter.editor.putString("course_abbr", course.abbreviation);
    adapter.editor.putString("course_degree", course.degree);

    adapter.editor.putString("instituteCourseIdTag", course.instituteCourseId);
    AppHelpers.logBuilder(new StringBuilder().append("instituteCourseIdTag="), course.instituteCourseId, "SearchAdapter");
    // apply writes to disk in the background, but the new values are already visible in memory to
    // reads of the same preferences when it returns, which is before the broadcast goes out.
    adapter.editor.apply();
    Intent intent = new Intent();
    intent.putExtra("fragment_name", "open sem selection");
    intent.putExtra("course_id", course.courseId);
    intent.putExtra("course_name", course.name);
    intent.putExtra("institute_course_id", course.instituteCourseId);

    intent.setAction("ACTION_SEARCH");
    adapter.context.sendBroadcast(intent);
  }
}
