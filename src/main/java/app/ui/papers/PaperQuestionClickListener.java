/*
 * Opens WebViewActivity for one question of a paper-wise list when its row is tapped. The
 * adapter's mode picks the extras. "sample_answer" adds the product id and passes the mode as
 * type, "moduleWise" passes the mode and the module, and any other mode sends type "fromNormal".
 * The Intent is stored in the adapter's shared intent field, replacing the one left by any earlier
 * tap.
 */
package app.ui.papers;

import android.content.Intent;
import android.view.View;

import com.sylavex.study.resources.activities.WebViewActivity;

import app.device.QuestionItem;
import app.util.AppHelpers;

public class PaperQuestionClickListener implements View.OnClickListener {
public final PaperWiseQuesListAdapter parentAdapter;
public final QuestionItem item;
public final PaperWiseQuesListAdapter.QuestionHolder holder;

public PaperQuestionClickListener(PaperWiseQuesListAdapter adapter, QuestionItem questionItem, PaperWiseQuesListAdapter.QuestionHolder questionHolder) {
    parentAdapter = adapter;
    item = questionItem;
    holder = questionHolder;
}

@Override
public void onClick(View view) {

    parentAdapter.intent = new Intent(parentAdapter.context, WebViewActivity.class);
    // mode must be non-null because equals is called on it.
    if (!parentAdapter.mode.equals("sample_answer")) {

        parentAdapter.intent.putExtra("ques_no", item.label);
        parentAdapter.intent.putExtra("ques_id", item.questionId);

        parentAdapter.intent.putExtra("ques", item.question);
        parentAdapter.intent.putExtra("marks", item.marks);
        // position is one less than the row's adapter position, e.g. row 3 is sent as 2; a row no
        // longer in the adapter reports -1 and would be sent as -2.
        parentAdapter.intent.putExtra("position", holder.getAdapterPosition() - 1);
        parentAdapter.intent.putExtra("qp_id", item.qpId);
        AppHelpers.logBuilder(new StringBuilder().append("qpId="), parentAdapter.paperId, "PaperWiseQuesListAct");
        parentAdapter.intent.putExtra("bookmark", item.isBookmarked);
        if (parentAdapter.mode.equals("moduleWise")) {
            parentAdapter.intent.putExtra("type", parentAdapter.mode);
            // The moduleId extra carries the adapter's moduleName value.
            parentAdapter.intent.putExtra("moduleId", parentAdapter.moduleName);
        } else {
            parentAdapter.intent.putExtra("type", "fromNormal");
        }


        parentAdapter.context.startActivity(parentAdapter.intent);
    } else {
        parentAdapter.intent.putExtra("ques_no", item.label);
        parentAdapter.intent.putExtra("ques_id", item.questionId);
        AppHelpers.logBuilder(new StringBuilder().append("ques_id=").append(item.questionId).append(" product_id="), item.productId, "Sample answer");

        parentAdapter.intent.putExtra("ques", item.question);
        parentAdapter.intent.putExtra("marks", item.marks);
        parentAdapter.intent.putExtra("position", holder.getAdapterPosition() - 1);
        parentAdapter.intent.putExtra("product_id", item.productId);
        parentAdapter.intent.putExtra("qp_id", item.qpId);
        parentAdapter.intent.putExtra("type", parentAdapter.mode);

        parentAdapter.context.startActivity(parentAdapter.intent);

    }


}}
