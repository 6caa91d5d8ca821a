/*
 * Click listener that opens a store search for a book's ISBN in whatever app handles VIEW intents,
 * launched from the host's activity.
 */
package app.ui.papers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.sylavex.study.resources.adapters.BooksDescriptionActivity;

import org.json.JSONObject;

public class AmazonSearchListener implements View.OnClickListener {
    public final BooksDescriptionActivity.BookDetailsListener host;
    public final JSONObject bookJson;

    public AmazonSearchListener(BooksDescriptionActivity.BookDetailsListener host, JSONObject bookJson) {
        this.host = host;
        this.bookJson = bookJson;
    }

    @Override
    public void onClick(View view) {
        // The ISBN is read with optString, so a book JSON without an isbn key still builds a
        // search URL rather than throwing.
        Uri amazonSearchUri = Uri.parse("https://www.amazon.in/gp/search/tag=YOUR_AFFILIATE_TAG&keywords=" + this.bookJson.optString("isbn"));
        Intent findBookOnAmazon = new Intent("android.intent.action.VIEW", amazonSearchUri);
        // Starts the intent through host.activity rather than the view's context, so host and its
        // activity must be set when the click arrives.
        this.host.activity.startActivity(findBookOnAmazon);
    }
}
