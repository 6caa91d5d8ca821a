/*
 * Binds a list of UserRecord bookmarks into RecyclerView rows, showing the question HTML, the
 * marks in brackets, the paper's month and year, and an optional note. Each bind attaches a new
 * BookmarkClickListener holding this adapter, the record and the row holder. The listener reads
 * the adapter's context, subjectId and listType to build the launch intent.
 */
package app.ui.papers;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.device.UserRecord;
import app.util.AppHelpers;

import com.sylavex.study.resources.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter class required for RecyclerView to list Bookmarked questions.
 */
public class BookmarkedQuestionsAdapter extends RecyclerView.Adapter {
  public Context context;
  /**
   * The caller's list is stored as given, not copied.
   */
  public List<UserRecord> questions;
  /**
   * subjectId and listType are read by BookmarkClickListener when a row is tapped, not during
   * binding.
   */
  public String subjectId;
  public String listType;

  public BookmarkedQuestionsAdapter(Context context, List<UserRecord> questions, String subjectId, String listType) {
    this.questions = questions;
    this.context = context;
    this.subjectId = subjectId;
    this.listType = listType;
  }

  @Override
  public int getItemCount() {
    return questions.size();
  }

  /**
   * The question is HTML.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    BookmarkViewHolder bookmarkViewHolder = (BookmarkViewHolder) holder;
    UserRecord question = questions.get(position);
    bookmarkViewHolder.question.setText(Html.fromHtml(question.question));
    // Marks of 5 display as "(5)".
    bookmarkViewHolder.marks.setText(AppHelpers.newBuilder("(").append(question.marks).append(")").toString());
    try {
      // Parses a timestamp such as "2019-05-01T10:00:00+0530" and shows "(May 2019)". The month
      // name follows the default locale.
      SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssZ");
      Date date = ft.parse(question.qpDate);
      SimpleDateFormat df = new SimpleDateFormat("MMM yyyy");
      String dateForQuestion = df.format(date);
      bookmarkViewHolder.paperDate.setText("(" + dateForQuestion + ")");
    } catch (ParseException e) {
      // A date that does not match the pattern is logged, and the date text is cleared.
      e.printStackTrace();
      bookmarkViewHolder.paperDate.setText("");
    }

    // A note that is null, empty or the literal text "null" hides both the note and its label. The
    // else branch sets them visible again because a recycled holder may have been hidden by an
    // earlier bind.
    if (question.notes == null || question.notes.equals("") ||
      question.notes.equals("null")) {
      bookmarkViewHolder.note.setVisibility(View.GONE);
      bookmarkViewHolder.notePlaceholder.setVisibility(View.GONE);
    } else {
      bookmarkViewHolder.note.setVisibility(View.VISIBLE);
      bookmarkViewHolder.notePlaceholder.setVisibility(View.VISIBLE);
      bookmarkViewHolder.note.setText(question.notes);
    }
    // A fresh listener on each bind ties the click to the record now shown in this holder.
    bookmarkViewHolder.layout.setOnClickListener(new BookmarkClickListener(this, question, bookmarkViewHolder));
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new BookmarkViewHolder(AppHelpers.inflate(parent, R.layout.bookmarked_questions_list, parent, false));
  }

  public class BookmarkViewHolder extends RecyclerView.ViewHolder {
    public TextView question, marks, paperDate, note, notePlaceholder;
    public RelativeLayout layout;

    public BookmarkViewHolder(View itemView) {
      super(itemView);
      question = itemView.findViewById(R.id.question);
      marks = itemView.findViewById(R.id.marks);
      paperDate = itemView.findViewById(R.id.paper_date);
      note = itemView.findViewById(R.id.note);
      notePlaceholder = itemView.findViewById(R.id.note_placeholder);
      layout = itemView.findViewById(R.id.bookmarks_layout);
    }
  }
}
