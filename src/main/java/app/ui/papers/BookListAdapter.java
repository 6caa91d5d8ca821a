/*
 * RecyclerView adapter that shows a list of DeviceRecord books. Each row shows the title, the
 * author, the ratings text and a star bar built from the numeric ratingsCount and coloured by its
 * value. Rows are inflated from books_list_layout. Tapping a row opens BooksDescriptionActivity
 * with the book's title, image URL, author and id as extras. The list is held by reference, so
 * changes to it are seen on the next bind or count.
 */
package app.ui.papers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sylavex.study.resources.R;
import com.sylavex.study.resources.adapters.BooksDescriptionActivity;

import app.device.DeviceRecord;

import java.util.List;

public class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<DeviceRecord> books;

    /**
     * books must be non-null, because the constructor logs its size and getItemCount reads it.
     */
    public BookListAdapter(Context context, List<DeviceRecord> books) {
        this.context = context;
        this.books = books;
        Log.d("BooksAdapter", "" + books.size());
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates a BookViewHolder for every viewType.
        final BookViewHolder bookViewHolder = (BookViewHolder) holder;
        final DeviceRecord book = books.get(position);

        bookViewHolder.title.setText(book.title);
        bookViewHolder.author.setText(book.author);
        bookViewHolder.ratingText.setText(book.ratingsCountText);
        try {
            // ratingsCount is read as a whole-number rating. A non-numeric value throws, the catch
            // below handles it, and this row's stars and colour are left as they were.
            int ratingVal = Integer.parseInt(book.ratingsCount);
            // Dark stars number ratingVal and light stars fill the rest up to five; for example, 3
            // gives three dark icons and two light ones. Above 5, the light count is negative and
            // the loop adds none; below 0, no dark stars are added.
            bookViewHolder.ratingStars.setText(repeatWithSpaces(this.context.getString(R.string.fa_icon_stars), ratingVal));
            bookViewHolder.ratingStarsLight.setText(repeatWithSpaces(this.context.getString(R.string.fa_icon_stars), 5 - ratingVal));
            // Colour bands are: below 2 red, 2 orange, 3 yellow, 4 light green, exactly 5 green.
            // Values above 5 match no branch, so the star colour is whatever the recycled view
            // last had.
            if (ratingVal < 2) {
                bookViewHolder.ratingStars.setTextColor(ContextCompat.getColor(this.context, R.color.red_700));
            } else if (ratingVal < 3) {
                bookViewHolder.ratingStars.setTextColor(ContextCompat.getColor(this.context, R.color.deep_orange_700));
            } else if (ratingVal < 4) {
                bookViewHolder.ratingStars.setTextColor(ContextCompat.getColor(this.context, R.color.yellow_600));
            } else if (ratingVal < 5) {
                bookViewHolder.ratingStars.setTextColor(ContextCompat.getColor(this.context, R.color.light_green_500));
            } else if (ratingVal == 5) {
                bookViewHolder.ratingStars.setTextColor(ContextCompat.getColor(this.context, R.color.green_700));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.books_list_layout, parent, false));
    }

    /**
     * This is an inner class, so the click handler can reach the adapter's books list and context.
     */
    public class BookViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout;
        public TextView title;
        public TextView author;
        public TextView ratingText;
        public TextView ratingStars;
        public TextView ratingStarsLight;

        public BookViewHolder(View itemView) {
            super(itemView);
            ImageView bookImgView = (ImageView) itemView.findViewById(R.id.book_img);
            ImageView shareImgView = (ImageView) itemView.findViewById(R.id.share_book);
            title = (TextView) itemView.findViewById(R.id.book_title);
            author = (TextView) itemView.findViewById(R.id.book_author);
            ratingText = (TextView) itemView.findViewById(R.id.rating_txt);
            ratingStars = (TextView) itemView.findViewById(R.id.rating_textview);
            ratingStarsLight = (TextView) itemView.findViewById(R.id.rating_textviewLight);
            layout = (RelativeLayout) itemView.findViewById(R.id.book_layout);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than captured at bind, so the book
                    // matches the row's current place in the list.
                    DeviceRecord book = BookListAdapter.this.books.get(BookViewHolder.this.getAdapterPosition());
                    Intent i = new Intent(BookListAdapter.this.context, BooksDescriptionActivity.class);
                    i.putExtra("book_title", book.title);
                    i.putExtra("book_img_url", book.imageUrl);
                    i.putExtra("book_author", book.author);
                    i.putExtra("book_id", book.id);
                    BookListAdapter.this.context.startActivity(i);
                }
            });

        }
    }

    // Repeats src strCount times, each copy followed by a space
    public final String repeatWithSpaces(String src, int strCount) {
        // Builds the result by repeated concatenation. A strCount of zero or less returns an empty
        // string; for example, src "*" with count 3 gives "* * * " with a trailing space.
        String dst = "";
        for (int i = 0; i < strCount; i++) {
            dst = dst + src + " ";
        }
        return dst;
    }
}
