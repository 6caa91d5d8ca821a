/*
 * Lists viva questions in a RecyclerView shown inside an AlertDialog. Each question is a map whose
 * "question" value is HTML, and binding shows it as plain text after "Q. ". A tap goes to
 * VivaQuestionClickListener, which dismisses the dialog and moves the host ListCallback to that
 * question's position after a short delay.
 */
package app.ui.papers;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppHelpers;

import com.sylavex.study.resources.R;

import java.util.ArrayList;
import java.util.HashMap;

public class VivaQuestionAdapter extends RecyclerView.Adapter {
  public ArrayList<HashMap<String, String>> questions;
  public AlertDialog dialog;
  public ListCallback host;

  public VivaQuestionAdapter(Context context, ArrayList<HashMap<String, String>> questions,
                      AlertDialog dialog, ListCallback listCallback) {
    this.questions = questions;
    this.dialog = dialog;
    this.host = listCallback;
  }

  @Override
  public int getItemCount() {
    return questions.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    QuestionViewHolder questionViewHolder = (QuestionViewHolder) holder;
    // Html.fromHtml drops the markup, so "<b>Define ohm</b>" shows as "Q. Define ohm".
    questionViewHolder.questionText.setText(AppHelpers.newBuilder("Q. ").append(Html.fromHtml(questions.get(position).get("question")).toString()).toString());
    // The listener keeps the holder, so the position is read when the row is tapped rather than
    // when it is bound.
    questionViewHolder.layout.setOnClickListener(new VivaQuestionClickListener(this, questionViewHolder));
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new QuestionViewHolder(AppHelpers.inflate(parent, R.layout.viva_ques_list_layout, parent, false));
  }

  public class QuestionViewHolder extends RecyclerView.ViewHolder {
    public TextView questionText;
    public RelativeLayout layout;

    public QuestionViewHolder(View itemView) {
      super(itemView);
      questionText = itemView.findViewById(R.id.question);
      layout = itemView.findViewById(R.id.questions_layout);
    }
  }

}
