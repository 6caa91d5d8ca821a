package app.ui.papers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.device.SettingRecord;
import com.android.volley.toolbox.ImageLoader;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import java.util.List;

/**
 * Shows one product card per SettingRecord, using the course name as the name, term title and
 * institute abbreviation as the second line, and the image URL as the image path segment.
 */
public class PastProductAdapter extends RecyclerView.Adapter<PastProductAdapter.PastProductHolder> {

    public List<SettingRecord> items;
    public Context context;

    public PastProductAdapter(Context context, List<SettingRecord> objects) {
        this.context = context;
        this.items = objects;
    }

    @Override
    public PastProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PastProductHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.past_product_card, parent, false));
    }

    @Override
    public void onBindViewHolder(PastProductHolder holder, int position) {
        SettingRecord record = items.get(position);
        holder.productName.setText(record.courseName);
        // Joins term title and abbreviation with a comma, so "A" and "B" become "A, B".
        holder.productSem.setText(record.termTitle + ", " + record.instituteAbbr);

        ImageLoader imageLoader = SSRApplication.getInstance().getImageLoader();
        // The image URL is the product_img_url string, then "/images/products/", then the record's
        // imageUrl.
        String thumbnailUrl = context.getString(R.string.product_img_url) + "/images/products/" + record.imageUrl;
        imageLoader.get(thumbnailUrl,
                ImageLoader.getImageListener(holder.productImage, R.drawable.default_product_image, R.color.grey_300));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the card's image and the two text views that onBindViewHolder fills.
     */
    public class PastProductHolder extends RecyclerView.ViewHolder {

        public TextView productName, productSem;
        public ImageView productImage;

        public PastProductHolder(View itemView) {
            super(itemView);

            productImage = (ImageView) itemView.findViewById(R.id.prod_img);
            productName = (TextView) itemView.findViewById(R.id.prod_name);
            productSem = (TextView) itemView.findViewById(R.id.prod_sem);
            TextView qpCount = (TextView) itemView.findViewById(R.id.qp_count);
            TextView vivaCount = (TextView) itemView.findViewById(R.id.viva_count);
            Button buyBtn = (Button) itemView.findViewById(R.id.buy_btn);
        }
    }

}
