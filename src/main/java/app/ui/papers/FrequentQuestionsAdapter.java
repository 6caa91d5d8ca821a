/*
 * Shows frequent questions in a RecyclerView, one row per FrequentQuestion with its text, marks,
 * paper month and repetition count. onCreateViewHolder inflates the row layout and
 * FrequentQuestionViewHolder looks up its views once. onBindViewHolder fills those views and
 * attaches a FrequentQuestionClickListener that opens the question.
 */
package app.ui.papers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylavex.study.resources.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.device.FrequentQuestion;
import app.util.AppHelpers;

public class FrequentQuestionsAdapter extends RecyclerView.Adapter {

    public List<FrequentQuestion> questions;
    public Context context;

    /**
     * questions must not be null when passed in, since its size is logged here; getItemCount
     * returns 0 if the field is later set to null.
     */
    public FrequentQuestionsAdapter(List<FrequentQuestion> questions, Context context) {
        this.questions = questions;
        Log.d("FrequentQuestionsAct", "adapter list size=" + this.questions.size());
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (questions != null)
            return questions.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        FrequentQuestionViewHolder fqViewHolder = (FrequentQuestionViewHolder) holder;
        final FrequentQuestion item = questions.get(i);
        fqViewHolder.questionView.setText(questions.get(i).question);
        AppHelpers.logBuilder(new StringBuilder().append("adapter details"), questions.get(i).question, "FrequentQuestionsAct");
        fqViewHolder.marksView.setText(questions.get(i).marks);
        // qpDate is parsed as text such as 2019-05-14T10:30:00+0530, which is shown as "May 2019"
        // with the month name in the default locale; if parsing fails the raw string is shown
        // unchanged.
        String dateString = questions.get(i).qpDate;
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssZ").parse(dateString);

            // let's make a formatter for this format:
            SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy");
            dateString = sdf.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        fqViewHolder.paperDateView.setText(dateString);

        fqViewHolder.frequencyView.setText(questions.get(i).repetition);


        // A new listener is made on every bind so a recycled row always opens the item it
        // currently shows.
        fqViewHolder.layout.setOnClickListener(new FrequentQuestionClickListener(this, item));


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View itemView = AppHelpers.inflate(viewGroup, R.layout.frequent_question_list_layout, viewGroup, false);

        return new FrequentQuestionViewHolder(itemView);
    }

    //internal class
    public class FrequentQuestionViewHolder extends RecyclerView.ViewHolder {

        public TextView questionView;
        public TextView marksView;
        public TextView paperDateView;
        public TextView frequencyView;
        public RelativeLayout layout;

        public FrequentQuestionViewHolder(View itemView) {
            super(itemView);
            Log.d("FrequentQuestionsAct", "viewholder");
            questionView = (TextView) itemView.findViewById(R.id.frequent_question);
            marksView = (TextView) itemView.findViewById(R.id.frequent_question_marks);
            paperDateView = (TextView) itemView.findViewById(R.id.frequent_question_paper_date);
            frequencyView = (TextView) itemView.findViewById(R.id.question_frequency);
            layout = (RelativeLayout) itemView.findViewById(R.id.frequent_question_list_layout);
        }
    }


}
