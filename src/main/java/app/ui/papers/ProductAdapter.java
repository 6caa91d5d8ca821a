/*
 * Feeds a RecyclerView in one of two modes chosen by type. For "books" every row is a user review,
 * and for any other type position 0 is a buy card for the first product and the rows after it are
 * reviews. getItemCount, getItemViewType and onCreateViewHolder must agree on this layout, because
 * onBindViewHolder maps positions to products and reviews the same way. The buy card hands its
 * clicks to BannerClickListener, ResourcesTabListener and SampleAnswerClickListener.
 * downloadSampleAnswers sends one authenticated request per question, writes each answer to
 * answerStore, and uses answersDone and the shared progressDialog to tell when the batch is over.
 */
package app.ui.papers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;
import com.sylavex.study.resources.activities.QuestionsListActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.database.AppDatabase;
import app.device.ProfileRecord;
import app.device.SolutionItem;

public class ProductAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Only the first element is read, because the buy card always shows element 0.
     */
    public List<SolutionItem> products;
    /**
     * Review rows in list order; in non-books mode row n shows element n - 1.
     */
    public List<ProfileRecord> reviews;
    public ProgressDialog progressDialog;
    public SharedPreferences prefs;
    /**
     * Local store that receives each downloaded sample answer, keyed by question id.
     */
    public AppDatabase answerStore;

    /**
     * Must be non-null, because every layout decision calls type.equals("books"); any value other
     * than "books" gives the buy-card layout.
     */
    public String type = "";
    public String subjectName = "";
    /** How many requests of the current sample-answer batch have answered. */
    public int answersDone = 0;

    public ProductAdapter(Context context, List<SolutionItem> productsList,List<ProfileRecord> reviewsList,String type) {

        this.context = context;
        products = productsList;
        reviews = reviewsList;
        this.type = type;
        // The database helper and the dialog are made once here and reused by every bind and every
        // download batch.
        answerStore = new AppDatabase(context);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The dialog is not cancelable, so it stays up until code hides it. downloadSampleAnswers
        // hides it when every request of the batch has answered, or when one fails.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Downloading Sample answers");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
    }

    /**
     * One holder class serves both layouts. Fields whose ids are missing from the inflated layout
     * stay null, so bind code must touch only the fields of the layout its row was built from.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder{
        public ImageView productImage,reviewUserImage;
        public TextView productName,productSemester,qpCount,vivaCount
                ,qpCountLabel,reviewUserName,createdAt,reviewComment,ratingText,ratingTextLight,noReviewText,noPaperSolutionsText;
        public LinearLayout reviewLayout;

        public Button buyButton,sampleAnswersButton;
        public View buyCard;

        public ProductViewHolder(View view){
            super(view);

            productImage = (ImageView)view.findViewById(R.id.prod_img);
            reviewUserImage = (ImageView)view.findViewById(R.id.review_user_image);
            qpCountLabel = (TextView)view.findViewById(R.id.get_qp_text);
            productName = (TextView)view.findViewById(R.id.prod_name_at_buy_product);
            productSemester = (TextView)view.findViewById(R.id.prod_sem);
            qpCount = (TextView)view.findViewById(R.id.qp_count);
            vivaCount = (TextView)view.findViewById(R.id.viva_count);
            reviewUserName = (TextView)view.findViewById(R.id.review_user_name);
            createdAt = (TextView)view.findViewById(R.id.createdAt);
            reviewComment = (TextView)view.findViewById(R.id.review_user_comment);
            ratingText = (TextView)view.findViewById(R.id.rating_textview);
            ratingTextLight = (TextView)view.findViewById(R.id.rating_textviewLight);
            noReviewText = (TextView)view.findViewById(R.id.no_review);
            buyButton = (Button) view.findViewById(R.id.buy_btn);
            sampleAnswersButton = (Button) view.findViewById(R.id.sample_answers_btn);
            buyCard = view.findViewById(R.id.buy_card);
            reviewLayout = (LinearLayout)view.findViewById(R.id.review_layout);
            noPaperSolutionsText = (TextView)view.findViewById(R.id.no_paper_solutions);
        }
    }

    @Override
    public int getItemCount() {
        // Each mode adds one empty-state row when there are no reviews. Books with 0 reviews gives
        // 1 row and books with 3 gives 3; another type with 0 reviews gives 2 (the card plus the
        // empty-state row), and with 3 reviews it gives 4.
        int count = reviews.size();
        if(type.equals("books")) {
            if (count == 0) {
                Log.d("BooksDescription","book review size=0");
                return 1;
            } else {
                return reviews.size();
            }
        }else{
            if (count == 0) {
                return 2;
            } else {
                return reviews.size()+1;
            }
        }
    }

    @Override
    public int getItemViewType(int position){

        // Type 2 is used for every books row, 0 for the buy card at position 0 and 1 for review
        // rows; onCreateViewHolder inflates by these values.
        if(type.equals("books")) {
            return 2;
        }else{
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder builds a ProductViewHolder for every view
        // type.
        final ProductViewHolder productViewHolder = (ProductViewHolder) holder;

        if (type.equals("books")) {
            if(reviews.size()>0) {
                // In books mode positions map straight onto reviews, because there is no card row.
                ProfileRecord review = reviews.get(position);
                productViewHolder.reviewUserName.setText(review.userName);

                // A new random color is drawn on each bind, so the same reviewer's avatar can
                // change color when the row is rebound.
                int color = ColorGenerator.MATERIAL.getRandomColor();
                // userName must be non-empty, because substring(0, 1) sits outside any try and
                // throws on an empty name.
                TextDrawable drawable = ((TextDrawable.Builder) TextDrawable.builder()).buildRound(review.userName.substring(0, 1), color);
                productViewHolder.reviewUserImage.setImageDrawable(drawable);

                try {
                    // rating carries the star rating as text. A non-number lands in the catch
                    // below and leaves the stars and color as they were.
                    int rating = Integer.parseInt(review.rating);

                    // Both strings come from the same resource, so filled and remaining stars
                    // differ only by which of the two views shows them.
                    String starsText = context.getString(R.string.fa_icon_stars);
                    String emptyStarsText = context.getString(R.string.fa_icon_stars);
                    // A rating of 3 puts three copies in ratingText and two in ratingTextLight.
                    // repeatString returns an empty string for a count of zero or less, so a
                    // rating above 5 leaves ratingTextLight empty.
                    productViewHolder.ratingText.setText(repeatString(starsText, rating));
                    productViewHolder.ratingTextLight.setText(repeatString(emptyStarsText, 5 - rating));

                    // The color bands are: 0 or 1 (and negatives) red, 2 deep orange, 3 yellow, 4
                    // light green, 5 green. A rating above 5 matches no branch and keeps whatever
                    // color the view had before.
                    if (rating < 2) {
                        productViewHolder.ratingText.setTextColor(ContextCompat.getColor(context, R.color.red_700));
                    } else if (rating < 3) {
                        productViewHolder.ratingText.setTextColor(ContextCompat.getColor(context, R.color.deep_orange_700));
                    } else if (rating < 4) {
                        productViewHolder.ratingText.setTextColor(ContextCompat.getColor(context, R.color.yellow_600));
                    } else if (rating < 5) {
                        productViewHolder.ratingText.setTextColor(ContextCompat.getColor(context, R.color.light_green_500));
                    } else if (rating == 5) {
                        productViewHolder.ratingText.setTextColor(ContextCompat.getColor(context, R.color.green_700));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // timestamp carries the creation time, with a numeric zone offset such as +0530.
                SimpleDateFormat browserDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

                try {
                    // This gives text such as "5 minutes ago", measured from now with a resolution
                    // of seconds. A parse failure skips setText, so the row keeps the text left
                    // from its previous bind.
                    productViewHolder.createdAt.setText(DateUtils.getRelativeTimeSpanString(
                            browserDateFormat.parse(review.timestamp).getTime(),
                            new Date().getTime(),
                            DateUtils.SECOND_IN_MILLIS));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                productViewHolder.reviewComment.setText(review.text);
                // Visibility is set both ways because the holder may have shown the empty state.
                productViewHolder.noReviewText.setVisibility(View.GONE);
                productViewHolder.reviewLayout.setVisibility(View.VISIBLE);
            }else{
                productViewHolder.reviewLayout.setVisibility(View.GONE);
                productViewHolder.noReviewText.setVisibility(View.VISIBLE);
            }
        } else {

            // Position 0 is the buy card; every other position is a review row offset by one.
            if (position == 0) {

                if(products.size()>0) {
                    // showBuySolutions is "1" when the product has solutions, and any other value
                    // gives the no-solutions layout. It must be non-null.
                    String showBuySolutions = products.get(0).showBuySolutions;
                    // The card may have been bound before with an empty list, so it is shown again.
                    productViewHolder.buyCard.setVisibility(View.VISIBLE);
                    productViewHolder.noPaperSolutionsText.setVisibility(View.GONE);

                    // The listener is set before the solutions check, so it is attached even when
                    // the button is hidden below.
                    productViewHolder.sampleAnswersButton.setOnClickListener(new SampleAnswerClickListener(this));

                    boolean hasSolutions = showBuySolutions.equals("1");
                    List<SolutionItem> productList = products;
                    if (productList != null) {
                        // position is 0 here, so this is the same first product that
                        // showBuySolutions came from.
                        SolutionItem productModel = productList.get(position);

                        SSRApplication.getInstance().getImageLoader();
                        productViewHolder.productImage.setImageResource(R.drawable.books_avtar);

                        productViewHolder.productName.setText(productModel.instituteAbbr);
                        productViewHolder.productSemester.setText(productModel.courseName + ", " + productModel.termTitle);

                        if (hasSolutions) {
                            productViewHolder.qpCount.setText(productModel.solvedAnswersText);
                            productViewHolder.vivaCount.setText(productModel.vivaAnswersCountText);

                            // A stored literal "null" selects the free label. A missing key yields
                            // " " and, like any other value, gives the BUY NOW label.
                            String productPrice = prefs.getString("product_price", " ");

                            if (productPrice.equals("null")) {
                                productViewHolder.buyButton.setText("GET FREE SUBSCRIPTION");
                            } else {
                                productViewHolder.buyButton.setText("BUY NOW");
                            }

                            // The listener gets this adapter and the bound product.
                            productViewHolder.buyButton.setOnClickListener(new BannerClickListener(this, productModel));
                        }else{
                            // Without solutions, the counts give way to a GET QUESTION PAPERS link
                            // that ResourcesTabListener handles, and both buttons are hidden.
                            productViewHolder.qpCount.setVisibility(View.GONE);
                            productViewHolder.qpCountLabel.setVisibility(View.VISIBLE);
                            productViewHolder.qpCountLabel.setText("GET QUESTION PAPERS");
                            Log.d("BuyProductAdapter","visibility set");
                            productViewHolder.qpCountLabel.setOnClickListener(new ResourcesTabListener(this));
                            productViewHolder.vivaCount.setText("Solutions Coming Soon");
                            productViewHolder.buyButton.setVisibility(View.GONE);
                            productViewHolder.sampleAnswersButton.setVisibility(View.GONE);
                        }
                    }else{
                        productViewHolder.buyCard.setVisibility(View.GONE);
                        productViewHolder.noPaperSolutionsText.setVisibility(View.VISIBLE);
                        productViewHolder.noPaperSolutionsText.setText(context.getString(R.string.no_paper_solutions_text));
                    }
                }else{
                    // An empty product list hides the whole card and shows the no-solutions text
                    // instead.
                    productViewHolder.buyCard.setVisibility(View.GONE);
                    productViewHolder.noPaperSolutionsText.setVisibility(View.VISIBLE);
                    productViewHolder.noPaperSolutionsText.setText(context.getString(R.string.no_paper_solutions_text));
                }

            } else {

                if(reviews.size()>0) {
                    // This skips the card row: position 1 shows reviews[0] and position 2 shows
                    // reviews[1].
                    ProfileRecord review = reviews.get(position - 1);
                    productViewHolder.reviewUserName.setText(review.userName);

                    int color = ColorGenerator.MATERIAL.getRandomColor();
                    TextDrawable drawable = ((TextDrawable.Builder) TextDrawable.builder()).buildRound(review.userName.substring(0, 1), color);
                    productViewHolder.reviewUserImage.setImageDrawable(drawable);

                    try {
                        // Ratings are rendered the same way as in books mode; a non-numeric rating
                        // ends in the catch and leaves the earlier stars and color.
                        int rating = Integer.parseInt(review.rating);

                        String starsText = context.getString(R.string.fa_icon_stars);
                        String emptyStarsText = context.getString(R.string.fa_icon_stars);
                        productViewHolder.ratingText.setText(repeatString(starsText, rating));
                        productViewHolder.ratingTextLight.setText(repeatString(emptyStarsText, 5 - rating));

                        if (rating < 2) {
                            productViewHolder.ratingText.setTextColor(ContextCompat.getColor(context, R.color.red_700));
                        } else if (rating < 3) {
                            productViewHolder.ratingText.setTextColor(ContextCompat.getColor(context, R.color.deep_orange_700));
                        } else if (rating < 4) {
                            productViewHolder.ratingText.setTextColor(ContextCompat.getColor(context, R.color.yellow_600));
                        } else if (rating < 5) {
                            productViewHolder.ratingText.setTextColor(ContextCompat.getColor(context, R.color.light_green_500));
                        } else if (rating == 5) {
                            productViewHolder.ratingText.setTextColor(ContextCompat.getColor(context, R.color.green_700));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The timestamp pattern is the same as in books mode; a parse failure keeps
                    // the earlier createdAt text.
                    SimpleDateFormat browserDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

                    try {
                        productViewHolder.createdAt.setText(DateUtils.getRelativeTimeSpanString(
                                browserDateFormat.parse(review.timestamp).getTime(),
                                new Date().getTime(),
                                DateUtils.SECOND_IN_MILLIS));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    productViewHolder.reviewComment.setText(review.text);
                    productViewHolder.noReviewText.setVisibility(View.GONE);
                    productViewHolder.reviewLayout.setVisibility(View.VISIBLE);
                }else{
                    // With no reviews getItemCount reports 2, so position 1 is this single
                    // empty-state row.
                    productViewHolder.noReviewText.setVisibility(View.VISIBLE);
                    productViewHolder.reviewLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Books rows always use the review layout. Otherwise view type 0 gets the buy card layout and
     * any other type gets the review layout. attachToRoot is false because the RecyclerView
     * attaches the view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        if (type.equals("books")) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_review_layout, parent, false);
            holder = new ProductViewHolder(view);
        } else {
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.buy_product_card, parent, false);
                holder = new ProductViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_review_layout, parent, false);
                holder = new ProductViewHolder(view);
            }
        }
        return holder;
    }

    /**
     * Fetches one sample answer and stores it under questionId. Callers number the batch from 0
     * to total, so index 0 starts a new count of answers.
     */
    public void downloadSampleAnswers(final String questionId, final String productId, final int index, final int total) {
        // The reset happens when the call is made, not when a reply arrives, so the index 0 call
        // must come before any reply of the batch is counted.
        if (index == 0) {
            answersDone = 0;
        }

        String domainUrl = context.getString(R.string.domain_url);
        // The question id goes in the path and the product id in the query. For example, question
        // 42 and product 7 give domain_url + "questions/view-answer/42.json?product_id=7", with
        // nothing inserted between domain_url and the path.
        String sampleAnswerUrl = new StringBuilder(domainUrl)
                .append("questions/view-answer/")
                .append(questionId)
                .append(".json?product_id=")
                .append(productId)
                .toString();

        // This is a POST with no body; the ids travel only in the URL.
        StringRequest sampleAnswerRequest = new StringRequest(Request.Method.POST, sampleAnswerUrl, new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                String response = (String) result;
                Log.d("Sample answer", "getSampleAnswer response=" + response);
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    // optJSONObject returns null for a missing key, so a reply without question or
                    // answer throws a NullPointerException here. The catch swallows it and the
                    // answer is not stored, but the reply is still counted below.
                    JSONObject questionObj = jsonObject.optJSONObject("question").optJSONObject("answer");
                    String content = questionObj.optString("content");
                    answerStore.updateSampleAnswer(questionId,content);
                }catch (Exception e) {
                    e.printStackTrace();
                }

                // the last download of the batch to answer opens the sample answers list
                if(++answersDone==total+1){
                    // A batch with total 4 makes five calls, indexes 0 to 4, and the fifth
                    // successful reply makes answersDone 5. An error reply never increments the
                    // count, so after any failure the batch cannot reach total + 1 and the list
                    // never opens, while later successes still store their answers.
                    progressDialog.hide();
                    Toast.makeText(context,"Download Complete",Toast.LENGTH_SHORT).show();
                    // Opens the sample answer list with the batch's product id and fixed type,
                    // subject and subscription extras.
                    Intent intent = new Intent(context,QuestionsListActivity.class);
                    intent.putExtra("type","sample_answer");
                    intent.putExtra("subject_name"," ");
                    intent.putExtra("product_id",productId);
                    intent.putExtra("recentCard","not_subscribed");
                    context.startActivity(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed download ends the batch: the dialog closes and no screen opens.
                Log.d("Extras","error");
                // The error path closes the dialog at once, even if other requests of the batch
                // are still pending.
                progressDialog.hide();
                Toast.makeText(context,"Couldn't download Sample E-Book",Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when it sends the request, so the credentials are read from
                // prefs at send time and sent as email:key in one-line Base64.
                Map<String, String> headers = new HashMap<>();

                String authText = String.format("%s:%s", prefs.getString("user_email", ""), prefs.getString("auth_key", ""));
                authText = Base64.encodeToString(authText.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", "Basic " + authText);

                return headers;
            }
        };

        // These requests are queued without a tag, so a cancelAll for the "product" tag does not
        // drop them.
        SSRApplication.getInstance().addToRequestQueue(sampleAnswerRequest);
    }

    /**
     * Joins count copies of the string, each followed by a space: ("x", 3) gives "x x x ". A count
     * of zero or less gives an empty result.
     */
    public final String repeatString(String string,int count){
        String result = "";
        for(int i=0;i<count;i++){
            result = result + string + " ";
        }
        return result;
    }

}
