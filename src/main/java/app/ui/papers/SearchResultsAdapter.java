/*
 * Serves one RecyclerView in one of three modes picked by the mode string. "univ" lists LoginForm
 * universities, "course" lists PushRecord courses, and any other value lists KeyValue semesters.
 * Each constructor sets only the list for its own mode and keeps a full copy of it for filtering.
 * Binding draws a round letter icon and attaches the click listener for the mode, and those
 * listeners write choices through the shared editor and broadcast the next step. filter narrows
 * the shown list in place and redraws.
 */
package app.ui.papers;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.device.KeyValue;
import app.device.LoginForm;
import app.device.PushRecord;
import app.util.AppHelpers;

import com.amulyakhare.textdrawable.TextDrawable;
import com.sylavex.study.resources.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchResultsAdapter extends RecyclerView.Adapter {

  /**
   * prefs and editor are shared with the click listeners, which write through editor and read
   * prefs for credentials.
   */
  public SharedPreferences prefs;
  public SharedPreferences.Editor editor;
  public String source;
  public Context context;
  /**
   * The shown lists are the caller's own list objects, and filter clears and refills them. The
   * all* copies keep every item and are never narrowed.
   */
  public List<LoginForm> universities;
  public List<PushRecord> courses;
  public List<KeyValue> semesters;
  /**
   * mode must match the constructor used, because the lists for the other modes stay null.
   */
  public String mode;
  public ArrayList<LoginForm> allUniversities;
  public ArrayList<PushRecord> allCourses;
  public ArrayList<KeyValue> allSemesters;
  /**
   * Static, so every instance shares the url of the last university-mode adapter built.
   */
  public static String url = "";

  public SearchResultsAdapter(Context context, List<LoginForm> universities,
                              String mode, SharedPreferences prefs, String url) {
    this.universities = universities;
    this.context = context;
    this.mode = mode;
    allUniversities = new ArrayList<>();
    allUniversities.addAll(universities);
    this.prefs = prefs;
    editor = prefs.edit();
    SearchResultsAdapter.url = url;
  }

  /**
   * Expects PushRecord items, because the raw List is stored into List<PushRecord> without a
   * check.
   */
  public SearchResultsAdapter(Context context, List courses,
                              String mode, SharedPreferences prefs) {
    this.courses = courses;
    this.context = context;
    this.mode = mode;
    allCourses = new ArrayList<>();
    allCourses.addAll(courses);
    this.prefs = prefs;
    editor = prefs.edit();
  }

  public SearchResultsAdapter(Context context, List<KeyValue> semesters,
                              String mode, String subscribedSemesterId,
                              String instituteCourseId, SharedPreferences prefs,
                              String source) {
    this.semesters = semesters;
    this.context = context;
    this.mode = mode;
    // source is only set by this constructor. SemesterClickListener compares it with "sheet" to
    // choose which preference keys to write.
    this.source = source;
    allSemesters = new ArrayList<>();
    allSemesters.addAll(semesters);
    this.prefs = prefs;
    editor = prefs.edit();
  }

  public static String getTag() {
    return "d0";
  }

  @Override
  public int getItemCount() {
    // Any mode other than univ or course counts as semesters, which matches onBindViewHolder.
    if (mode.equals("univ")) {
      return universities.size();
    } else if (mode.equals("course")) {
      return courses.size();
    } else {
      return semesters.size();
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Every mode uses UniversityViewHolder, and the cast holds because onCreateViewHolder only
    // creates that type.
    UniversityViewHolder universityViewHolder = (UniversityViewHolder) holder;
    if (mode.equals("univ")) {
      final LoginForm university = universities.get(position);
      TextDrawable.IShapeBuilder builder = TextDrawable.builder();
      // The icon shows the first character of the name in a round drawable, so "Delta College"
      // gives "D". This needs a non-empty name, since substring(0, 1) throws on an empty string.
      TextDrawable drawable = ((TextDrawable.Builder) builder)
        .buildRound(university.name.substring(0, 1), ContextCompat.getColor(context, R.color.colorPrimaryDark));
      universityViewHolder.icon.setImageDrawable(drawable);
      universityViewHolder.name.setText(university.name);
      universityViewHolder.abbr.setText(university.abbreviation);
      universityViewHolder.layout.setOnClickListener(new UniversityClickListener(this, university));
    } else if (mode.equals("course")) {
      final PushRecord course = courses.get(position);
      TextDrawable.IShapeBuilder builder = TextDrawable.builder();
      TextDrawable drawable = ((TextDrawable.Builder) builder)
        .buildRound(course.name.substring(0, 1), ContextCompat.getColor(context, R.color.colorPrimaryDark));
      universityViewHolder.icon.setImageDrawable(drawable);
      universityViewHolder.name.setText(course.name);
      // An abbreviation holding the literal text "null" is shown as blank.
      if (course.abbreviation.equals("null")) {
        universityViewHolder.abbr.setText("");
      } else {
        universityViewHolder.abbr.setText(course.abbreviation);
      }
      universityViewHolder.layout.setOnClickListener(new CourseClickListener(this, course));
    } else {
      final KeyValue semester = semesters.get(position);
      TextDrawable.IShapeBuilder builder = TextDrawable.builder();
      TextDrawable drawable = ((TextDrawable.Builder) builder)
        .buildRound(semester.value.substring(0, 1), ContextCompat.getColor(context, R.color.colorPrimaryDark));
      universityViewHolder.icon.setImageDrawable(drawable);
      universityViewHolder.name.setText(semester.value);
      universityViewHolder.layout.setOnClickListener(new SemesterClickListener(this, semester));
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Semesters use their own row layout. Both layouts must contain the ids that
    // UniversityViewHolder looks up.
    if (mode.equals("sem")) {
      View view = AppHelpers.inflate(parent, R.layout.sem_list_layout, parent, false);
      return new UniversityViewHolder(view);
    } else {
      View view = AppHelpers.inflate(parent, R.layout.university_list_layout, parent, false);
      return new UniversityViewHolder(view);
    }
  }

  /**
   * Does a case-insensitive substring match, in the default locale, on name or abbreviation and
   * rebuilds the list from the all* copy. For example, "tech" keeps "Delta Tech" and any item
   * whose abbreviation contains "tech". Empty text restores the full list.
   */
  public void filter(String charText) {
    if (mode.equals("univ")) {
      charText = charText.toLowerCase(Locale.getDefault());
      universities.clear();
      if (charText.length() == 0) {
        universities.addAll(allUniversities);
      } else {
        for (LoginForm university : allUniversities) {
          // The non-short-circuit | evaluates both sides, so the abbreviation is lowercased even
          // when the name already matched.
          if (university.name.toLowerCase(Locale.getDefault()).contains(charText) |
            university.abbreviation.toLowerCase(Locale.getDefault()).contains(charText)) {
            universities.add(university);
          }
        }
      }
    } else if (mode.equals("course")) {
      charText = charText.toLowerCase(Locale.getDefault());
      courses.clear();
      if (charText.length() == 0) {
        courses.addAll(allCourses);
      } else {
        for (PushRecord course : allCourses) {
          if (course.name.toLowerCase(Locale.getDefault()).contains(charText) |
            course.abbreviation.toLowerCase(Locale.getDefault()).contains(charText)) {
            courses.add(course);
          }
        }
      }
    }
    // Semester mode skips both branches, so only this redraw happens and the list stays unchanged.
    notifyDataSetChanged();
  }

  public class UniversityViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView name, abbr;
    public RelativeLayout layout;

    public UniversityViewHolder(View itemView) {
      super(itemView);
      icon = itemView.findViewById(R.id.univ_pic);
      name = itemView.findViewById(R.id.univ_name);
      abbr = itemView.findViewById(R.id.univ_abbr);
      layout = itemView.findViewById(R.id.univ_layout);
    }
  }
}
