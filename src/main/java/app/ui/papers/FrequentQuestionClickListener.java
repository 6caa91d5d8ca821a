/*
 * Opens WebViewActivity for one frequent question when its row is tapped, passing the question's
 * fields as extras.
 */
package app.ui.papers;

import android.content.Intent;
import android.view.View;

import com.sylavex.study.resources.activities.WebViewActivity;

import app.device.FrequentQuestion;

public class FrequentQuestionClickListener implements View.OnClickListener {
    public final FrequentQuestionsAdapter adapter;
    public final FrequentQuestion item;

    /**
     * Each listener is bound to one item at bind time, so a recycled row gets a new listener from
     * onBindViewHolder.
     */
    public FrequentQuestionClickListener(FrequentQuestionsAdapter adapter, FrequentQuestion item) {
        super();
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        final Intent intent = new Intent(adapter.context, WebViewActivity.class);
        intent.putExtra("ques_no", item.label);
        intent.putExtra("ques_id", item.questionId);
        intent.putExtra("ques", item.question);
        intent.putExtra("marks", item.marks);
        intent.putExtra("qp_id", item.qpId);
        intent.putExtra("bookmark", item.isBookmarked);
        intent.putExtra("subjectId", item.subjectId);
        // The type value "frequentQuestions" distinguishes this launch from the paper-wise
        // launches, which send "fromNormal" or the adapter mode.
        intent.putExtra("type", "frequentQuestions");
        adapter.context.startActivity(intent);
    }
}
