/*
 * Drives the product picker list in a dialog, with one row per product name, a tick on the row
 * whose product_id matches the saved preference, and a single placeholder row when there are none.
 * Tapping a row hands off to ProductClickListener with the row's position and product id. Two
 * background tasks reload subject rows from AppDatabase and copy them into TokenBundle objects. On
 * the main thread they then rebuild the product header from default preferences and broadcast
 * ACTION_CHANGE.
 */
package app.ui.papers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;

import app.database.AppDatabase;
import app.device.TokenBundle;
import app.util.AppHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductChangeAdapter extends RecyclerView.Adapter {
    /**
     * productNames gives each row's text and products gives the product_id at the same index, so
     * both must share one order and products must have at least as many entries.
     */
    public List<String> productNames;
    public Context context;
    public AppDatabase repository;
    public ProgressDialog progressDialog;
    public Dialog dialog;
    /**
     * prefs holds the current product_id; the editor is taken once in the constructor and kept for
     * reuse.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public ArrayList<HashMap<String, String>> products;

    public ProductChangeAdapter(List<String> productNames, Context context, AppDatabase repository, Dialog dialog, SharedPreferences prefs, ArrayList<HashMap<String, String>> products) {
        this.productNames = productNames;
        this.context = context;
        this.repository = repository;
        this.dialog = dialog;
        this.prefs = prefs;
        this.prefsEditor = prefs.edit();
        this.products = products;

    }

    /**
     * Static, so one value is shared across all adapter instances and outlives any single dialog.
     */
    public static String lastProductId = "";

    @Override
    public int getItemCount() {
        // an empty list still shows one row with the "no subscriptions" text
        if (productNames.size() == 0)
            return 1;
        else
            return productNames.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        ProductViewHolder productViewHolder = (ProductViewHolder) holder;
        // The placeholder row hides the tick and gets no click listener, so tapping it does
        // nothing.
        if (productNames.size() == 0 && position == 0) {
            productViewHolder.nameView.setText(context.getString(R.string.no_active_subscriptions_text));
            productViewHolder.iconView.setVisibility(View.GONE);
        } else {
            productViewHolder.nameView.setText(productNames.get(position));
            final String productId = products.get(position).get("product_id");
            // The tick is set or cleared on every bind because a recycled row may still show
            // another product's state.
            if (prefs.getString("product_id", "").equals(productId)) {
                productViewHolder.iconView.setVisibility(View.VISIBLE);
            } else {
                productViewHolder.iconView.setVisibility(View.GONE);
            }

            productViewHolder.layout.setOnClickListener(new ProductClickListener(this, position, productId, productViewHolder));

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        View itemView = AppHelpers.inflate(parent, R.layout.change_product_recycler_layout, parent, false);
        return new ProductViewHolder(itemView);
    }

    public static String getTag() {
        return "q";
    }


    public class ProductViewHolder extends RecyclerView.ViewHolder {

        public View iconView;
        public TextView nameView;
        public LinearLayout layout;

        public ProductViewHolder(View itemView) { //constructor has an argument i.e the view that our layout is
            super(itemView);
            iconView = itemView.findViewById(R.id.current_product_icon);
            nameView = (TextView) itemView.findViewById(R.id.prod_name);
            layout = (LinearLayout) itemView.findViewById(R.id.prod_layout);
        }
    }

    /**
     * Loads subjects for recent_product_id, falling back to the current product_id when that is
     * unset, with productId as the second query argument. Must be started through execute: rows
     * are read on a worker thread and the UI is touched only in onPostExecute.
     */
    public class LoadRecentSubjectsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Shadows the adapter's products field; it holds the subject query rows, not the picker
         * entries.
         */
        public ArrayList<HashMap<String, String>> products = new ArrayList<>();
        public ArrayList<TokenBundle> subjects = new ArrayList<>();
        public String productId;

        public LoadRecentSubjectsTask(String productId) {
            this.productId = productId;
        }

        @Override
        public Void doInBackground(Void... ignored) {
            products = repository.getSubjects(prefs.getString("recent_product_id", prefs.getString("product_id", "")), productId);
            for (int loopCount = 0; loopCount < products.size(); loopCount++) {
                TokenBundle pojo = new TokenBundle();
                // Each row maps subject_id to subjectId, subject_name to subjectName and
                // qp_count to count.
                pojo.subjectId = products.get(loopCount).get("subject_id");
                pojo.subjectName = products.get(loopCount).get("subject_name");
                pojo.count = products.get(loopCount).get("qp_count");

                subjects.add(pojo);
            }
            return null;
        }


        @Override
        public void onPostExecute(final Void ignored) {
            String value;

            // context must be a MainActivity whose layout contains prod_name, or the cast or
            // setText fails.
            TextView prod_name = (TextView) ((MainActivity) context).findViewById(R.id.prod_name);
            final SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            StringBuilder builder = new StringBuilder();
            // The header is built from univ_abbr, course_abbr and sem_name in the default
            // SharedPreferences, not the prefs given to the adapter, with " " and ", " passed as
            // separators.
            AppHelpers.appendPreference(defaultSharedPrefs, "univ_abbr", "", builder, " ");
            AppHelpers.appendPreference(defaultSharedPrefs, "course_abbr", "", builder, ", ");
            value = AppHelpers.appendPreferenceToString(defaultSharedPrefs, "sem_name", "", builder);

            prod_name.setText(value); //final computed value is set in here
            // The broadcast carries no extras and is sent only after the header text is updated,
            // so registered receivers see the new header.
            Intent mIntent = new Intent("ACTION_CHANGE");
            context.sendBroadcast(mIntent);

        }
    }

    /**
     * Same flow as LoadRecentSubjectsTask, but reads solved subjects for the current product_id
     * only and takes each count from qp_solved_count.
     */
    public class LoadSolvedSubjectsTask extends AsyncTask<Void, Void, Void> {
        public ArrayList<HashMap<String, String>> products = new ArrayList<>();
        public ArrayList<TokenBundle> subjects;

        public LoadSolvedSubjectsTask() {
            subjects = new ArrayList<>();
        }

        @Override
        public Void doInBackground(Void... ignored) {
            products = repository.getSolvedSubjects(prefs.getString("product_id", ""));
            for (int loopCount = 0; loopCount < products.size(); loopCount++) {
                TokenBundle pojo = new TokenBundle();
                pojo.subjectId = products.get(loopCount).get("subject_id");
                pojo.subjectName = products.get(loopCount).get("subject_name");
                pojo.count = products.get(loopCount).get("qp_solved_count");
                subjects.add(pojo);
            }
            return null;
        }

        @Override
        public void onPostExecute(final Void ignored) {
            String value;

            TextView prod_name = (TextView) ((MainActivity) context).findViewById(R.id.prod_name);
            final SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            StringBuilder builder = new StringBuilder();
            AppHelpers.appendPreference(defaultSharedPrefs, "univ_abbr", "", builder, " ");
            AppHelpers.appendPreference(defaultSharedPrefs, "course_abbr", "", builder, ", ");
            value = AppHelpers.appendPreferenceToString(defaultSharedPrefs, "sem_name", "", builder);


            prod_name.setText(value); //final computed value is set in here

            // Sent after the header update, in the same order as in the recent-subjects task.
            Intent mIntent = new Intent("ACTION_CHANGE");
            context.sendBroadcast(mIntent);
        }
    }


}
