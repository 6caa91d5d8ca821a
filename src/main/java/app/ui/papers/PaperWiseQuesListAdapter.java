/*
 * Fills a RecyclerView with one question paper, where position 0 is a header and every later
 * position shows one question from the list, shifted down by one. To build the header, it finds
 * the first item's product_id in the subjects table, then the first matching subscriptions row. It
 * shows that institute, course and term with the date and subject name, and also writes them to
 * the shared preferences under recent_* keys. The mode field, set by whichever constructor is
 * used, changes how the header behaves, and tapping a question row hands the adapter, item and
 * holder to a PaperQuestionClickListener.
 */
package app.ui.papers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.AppDatabase;
import app.device.QuestionItem;
import com.sylavex.study.resources.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaperWiseQuesListAdapter extends RecyclerView.Adapter<PaperWiseQuesListAdapter.QuestionHolder> {

    public List<QuestionItem> items;
    public Context context;

    public AppDatabase dbHelper;
    public String subjectName, date, paperId;

    public SharedPreferences prefs;

    public String moduleName;

    /**
     * Starts empty so the equals checks in onBindViewHolder work with the first constructor. A
     * mode passed to the third constructor must not be null, or binding the header throws.
     */
    public String mode = "";

    /**
     * Set only by the third constructor and shown only when mode is "sample_answer".
     */
    public String instituteName, courseName, termTitle;

    /**
     * Leaves mode empty, so the header shows the subscription data and stores the subject name in
     * recent_subject_name. The list must not be null, since its size is logged.
     */
    public PaperWiseQuesListAdapter(Context context, List<QuestionItem> arrayList, AppDatabase dbHelper,
                                    String subjectName, String date, String qpId, SharedPreferences prefs) {
        this.context = context;
        this.items = arrayList;
        this.dbHelper = dbHelper;
        this.subjectName = subjectName;
        this.date = date;
        this.paperId = qpId;

        this.prefs = prefs;

        Log.d("PaperWiseQuesListAct", "Constructor 1 qpId=" + qpId);

        Log.d("Sample answer", "PaperWiseQuesListAdapter arrayList size=" + arrayList.size());
    }

    /**
     * Sets mode to "moduleWise", which makes the header store an empty recent_subject_name.
     */
    public PaperWiseQuesListAdapter(Context context, List<QuestionItem> arrayList, AppDatabase dbHelper,
                                    String subjectName, String date, String qpId, SharedPreferences prefs,
                                    String moduleNumber, String moduleName) {
        this.context = context;
        this.items = arrayList;
        this.dbHelper = dbHelper;
        this.subjectName = subjectName;
        this.date = date;
        this.paperId = qpId;

        this.prefs = prefs;

        Log.d("PaperWiseQuesListAct", "Constructor 2 qpId=" + qpId);

        mode = "moduleWise";
        this.moduleName = moduleName;
    }

    /**
     * Takes the header text from the caller; instituteAbbr is stored in instituteName.
     */
    public PaperWiseQuesListAdapter(Context context, List<QuestionItem> arrayList, AppDatabase dbHelper,
                                    String subjectName, String date, String qpId, String instituteAbbr, String courseName,
                                    String termTitle, SharedPreferences prefs, String mode) {
        this.context = context;
        this.items = arrayList;
        this.dbHelper = dbHelper;
        this.subjectName = subjectName;
        this.date = date;
        this.paperId = qpId;

        this.prefs = prefs;

        this.mode = mode;

        this.instituteName = instituteAbbr;
        this.courseName = courseName;
        this.termTitle = termTitle;
    }

    @Override
    public QuestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        QuestionHolder viewHolder;

        // Type 1 comes from getItemViewType for position 0 and inflates the header layout. Any
        // other type inflates a question row.
        if (viewType == 1) {
            viewHolder = new QuestionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.qp_header_layout, parent, false));
        }
        else {
            viewHolder = new QuestionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.questions_list_layout, parent, false));
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(QuestionHolder holder, int position) {
        if (position == 0) {
            QuestionItem item = items.get(position);

            // The selection is built by concatenating subjectId. A subjects row must exist for the
            // first item's subject, because the cursor is read right after moveToFirst.
            Cursor cursor = dbHelper.getWritableDatabase().query("subjects", new String[]{"product_id"}, "subject_id=" + item.subjectId,
                    null, null, null, null);
            cursor.moveToFirst();
            String productId = cursor.getString(cursor.getColumnIndex("product_id"));

            cursor.close();

            Log.d("Sample answer", "PaperWiseQuesListAdapter product_id=" + productId);

            // productId is inserted unquoted, so a product_id of 42 gives the selection
            // "product_id=42".
            cursor = dbHelper.getWritableDatabase().query("subscriptions",
                    new String[]{"term_title", "course_name", "institute_abbr"},
                    "product_id=" + productId,
                    null, null, null, null
            );

            // Only the first matching subscription row is used for the header
            List<Map<String, String>> productData = new ArrayList<Map<String, String>>();
            if (cursor.moveToFirst()) {
                Map<String, String> map = new HashMap<String, String>();
                String instituteAbbrCol = cursor.getString(cursor.getColumnIndex("institute_abbr"));
                String courseNameCol = cursor.getString(cursor.getColumnIndex("course_name"));
                String termTitleCol = cursor.getString(cursor.getColumnIndex("term_title"));
                map.put("term_title", termTitleCol);
                map.put("course_name", courseNameCol);
                map.put("institute_abbr", instituteAbbrCol);

                productData.add(map);
            }
            cursor.close();
            // With no subscription row, the header texts are left as inflated and no recent_*
            // values are written.
            if (productData.size() != 0) {
                holder.instituteText.setText(productData.get(0).get("institute_abbr") + " " + productData.get(0).get("course_name") +
                        " (" + productData.get(0).get("term_title") + ")");
                holder.subjectText.setText(date);
                holder.semText.setText(subjectName);

                if (mode.equals("moduleWise")) {
                    prefs.edit().putString("recent_subject_name", "").apply();
                }
                else {
                    prefs.edit().putString("recent_subject_name", subjectName).apply();
                }

                prefs.edit().putString("recent_date", date).apply();
                // recent_institute joins abbreviation and course with a space, for example "ABC
                // BSc". The term title goes separately into recent_sem.
                prefs.edit().putString("recent_institute", productData.get(0).get("institute_abbr") + " " + productData.get(0).get("course_name")).apply();
                prefs.edit().putString("recent_sem", productData.get(0).get("term_title")).apply();
            }

            // Runs after the database lookup, so in this mode these texts replace the ones set
            // above. Preference writes above still happen if a subscription row was found.
            if (mode.equals("sample_answer")) {
                holder.instituteText.setText(instituteName + " " + courseName +
                        " (" + termTitle + ")");
                holder.subjectText.setText(date);
                holder.semText.setText(subjectName);
            }

        }
        else {
            // Position 1 maps to items index 0, because the header holds position 0.
            QuestionItem item = items.get(position - 1);
            holder.questionNumber.setText(item.label);

            // On API 24 and up, the flag ends each HTML paragraph with a single line break. Older
            // versions fall back to the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.questionText.setText(Html.fromHtml(item.question, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));
            }
            else {
                holder.questionText.setText(Html.fromHtml(item.question));
            }

            // Marks of 5 are shown as "5M".
            holder.marksText.setText(item.marks + "M");
            // A new listener is made on every bind, carrying this adapter, the item and the
            // holder.
            holder.questionsLayout.setOnClickListener(new PaperQuestionClickListener(this, item, holder));
        }

    }

    @Override
    public int getItemCount() {
        // The extra slot is the header. It reads the first question, so an empty list has no
        // rows at all.
        return items.isEmpty() ? 0 : items.size() + 1;
    }

    /**
     * Used for both layouts. Each view id is looked up in either one, so the fields belonging to
     * the other layout stay null.
     */
    public class QuestionHolder extends RecyclerView.ViewHolder {

        public TextView instituteText, subjectText, semText, questionNumber, questionText, marksText;
        public RelativeLayout questionsLayout;

        public QuestionHolder(View itemView) {
            super(itemView);
            instituteText = (TextView) itemView.findViewById(R.id.institute_name);
            subjectText = (TextView) itemView.findViewById(R.id.subject_name);
            semText = (TextView) itemView.findViewById(R.id.sem_name);
            questionNumber = (TextView) itemView.findViewById(R.id.question_number);
            questionText = (TextView) itemView.findViewById(R.id.question);
            marksText = (TextView) itemView.findViewById(R.id.marks);

            questionsLayout = (RelativeLayout) itemView.findViewById(R.id.questions_layout);
        }
    }

    // Position 0 is the paper header; the questions follow it
    @Override
    public int getItemViewType(int position) {
        // Must stay in step with the viewType == 1 check in onCreateViewHolder.
        if (position == 0) {
            return 1;
        }
        else {
            return 0;
        }
    }

    public Intent intent;

}
