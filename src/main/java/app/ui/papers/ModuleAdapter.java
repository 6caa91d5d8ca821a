/*
 * Lists one subject's modules, showing each NotificationRecord as a round letter badge, a name, an
 * hours figure and an HTML summary. The status passed at construction decides two things. For
 * "subscribed" the summary is hidden, and ModuleClickListener, reading the same field, opens a
 * module only in that state. onCreateViewHolder inflates rows, and onBindViewHolder fills them and
 * sets the click listener.
 */
package app.ui.papers;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.sylavex.study.resources.R;

import java.util.List;

import app.device.NotificationRecord;
import app.util.AppHelpers;

public class ModuleAdapter extends RecyclerView.Adapter {


    public Context context;

    public List<NotificationRecord> modules;
    public String subjectName = "";
    public String status = "";

    public ModuleAdapter(Context context, List<NotificationRecord> modules, String subjectName, String status) {
        this.context = context;
        this.status = status;
        this.modules = modules;
        this.subjectName = subjectName;
    }


    @Override
    public int getItemCount() {
        // modules must be non-null; its size is logged on every count request.
        Log.v("size mod adap", String.valueOf(modules.size()));
        return modules.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder moduleViewHolder, int i) {
        ModuleViewHolder holder = (ModuleViewHolder) moduleViewHolder;
        final NotificationRecord item = modules.get(i);

        // The badge is drawn from the module's label in the accent colour with the Merriweather
        // font, which is loaded from assets on every bind.
        TextDrawable.Builder builder = (TextDrawable.Builder) TextDrawable.builder();
        builder.useFont(Typeface.createFromAsset(context.getAssets(), "fonts/Merriweather-Regular.ttf"));

        TextDrawable drawable = builder.buildRound(modules.get(i).label, ContextCompat.getColor(context, R.color.colorAccent));
        holder.moduleIcon.setImageDrawable(drawable);
        holder.nameView.setText(modules.get(i).name);
        // module.hours is shown as-is with a suffix, e.g. "12" becomes "12 hours".
        holder.hoursView.setText(modules.get(i).hours + " hours");


        // status must be non-null; any value other than "subscribed", including an empty string,
        // shows the content text.
        if (status.equals("subscribed")) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
        }

        // From Android N the flags overload of Html.fromHtml is used; earlier versions only have
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            holder.contentView.setText(Html.fromHtml(modules.get(i).content, Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.contentView.setText(Html.fromHtml(modules.get(i).content));
        }

        // Each bind attaches a new listener tied to this row's module.
        holder.layout.setOnClickListener(new ModuleClickListener(this, item));

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = AppHelpers.inflate(viewGroup, R.layout.modules_list_layout, viewGroup, false);
        return new ModuleViewHolder(itemView);
    }


    /**
     * Caches the row's views, looked up once when the row is created.
     */
    public class ModuleViewHolder extends RecyclerView.ViewHolder {

        public ImageView moduleIcon;
        public TextView nameView;
        public TextView hoursView;
        public TextView contentView;
        public RelativeLayout layout;

        public ModuleViewHolder(View itemView) {
            super(itemView);
            moduleIcon = (ImageView) itemView.findViewById(R.id.module_label);
            nameView = (TextView) itemView.findViewById(R.id.module_name);
            hoursView = (TextView) itemView.findViewById(R.id.hours);
            contentView = (TextView) itemView.findViewById(R.id.module_content);
            layout = (RelativeLayout) itemView.findViewById(R.id.module_layout);
        }
    }


}
