/*
 * Opens WebViewActivity for a tapped bookmarked question. It passes the question's fields, its
 * list position, and the adapter's subject id and list type as intent extras.
 */
package app.ui.papers;

import android.content.Intent;
import android.view.View;

import app.device.UserRecord;

import com.sylavex.study.resources.activities.WebViewActivity;

public class BookmarkClickListener implements View.OnClickListener {
  public final BookmarkedQuestionsAdapter adapter;
  public final UserRecord question;
  public final BookmarkedQuestionsAdapter.BookmarkViewHolder holder;

  public BookmarkClickListener(final BookmarkedQuestionsAdapter adapter, final UserRecord question,
                        final BookmarkedQuestionsAdapter.BookmarkViewHolder holder) {
    this.adapter = adapter;
    this.question = question;
    this.holder = holder;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(adapter.context, WebViewActivity.class);
    // question.qpId fills both ques_no and qp_id.
    intent.putExtra("ques_no", question.qpId);
    intent.putExtra("ques_id", question.questionId);
    intent.putExtra("ques", question.question);
    intent.putExtra("marks", question.marks);
    // Read at tap time, so it reflects moves since binding. It can be RecyclerView.NO_POSITION
    // (-1) if the item has been removed.
    intent.putExtra("position", holder.getAdapterPosition());
    intent.putExtra("qp_id", question.qpId);
    intent.putExtra("bookmark", "1");
    // Any listType other than "bookmarks" is sent as imp_bookmarks.
    if (adapter.listType.equals("bookmarks")) {
      intent.putExtra("type", "bookmarks");
    } else {
      intent.putExtra("type", "imp_bookmarks");
    }
    intent.putExtra("subject_id", adapter.subjectId);
    adapter.context.startActivity(intent);
  }
}
