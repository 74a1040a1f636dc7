/*
 * Binds Book rows for a RecyclerView and keeps a shown count apart from the list size. A caller
 * can append a page of books to the same list it passed in, then reveal them with addRange.
 * Binding loads the cover with Picasso and sets a tap listener. The listener sends the book as
 * JSON to BookDetailActivity, together with whether it is being read.
 */
package galvitix.com.br.arvore.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import galvitix.com.br.arvore.BookDetailActivity;
import galvitix.com.br.arvore.R;
import galvitix.com.br.arvore.model.Book;
import galvitix.com.br.arvore.util.AppSession;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * A list of books, cover, title and author each; a tapped book opens BookDetailActivity. The
 * adapter shows the first getCount() books of the list, and addRange shows more of it.
 */
public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookHolder> {
    private final List<Book> books;
    private final Activity activity;
    /**
     * Rows shown; starts at the list's size and changes only through addRange.
     */
    private int count;

    public BookListAdapter(List<Book> books, Activity activity) {
        this.books = books;
        this.activity = activity;
        this.count = books.size();
    }

    public int getCount() {
        return count;
    }

    /** Shows the books from start to end, both included, that were appended to the list. */
    public void addRange(int start, int end) {
        // Example: with 10 books shown and 10 appended, addRange(10, 19) sets count to 20 and
        // announces 10 rows inserted at position 10; end must be below books.size().
        count = end + 1;
        notifyItemRangeInserted(start, end - start + 1);
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book, parent, false));
    }

    @Override
    public void onBindViewHolder(BookHolder holder, int position) {
        final Book book = books.get(position);
        holder.title.setText(book.getTitle());
        holder.author.setText(book.getAuthor());
        // An offline copy shows its local cover, any other book its remote cover URL.
        Picasso.with(activity).load(book.isOffline() ? book.getLocalCover() : book.getCoverUrl()).into(holder.cover);
        // The listener is set on every bind because holders are reused for other positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, BookDetailActivity.class);
                intent.putExtra("book", new Gson().toJson(book));
                // Sent as the text true or false.
                intent.putExtra("reading", String.valueOf(isReading(book)));
                activity.startActivity(intent);
            }
        });
    }

    /** Only a book in the reading list offers an offline copy. */
    private static boolean isReading(Book book) {
        // A reading list not loaded yet counts as not reading; slugs match ignoring case.
        if (AppSession.readingBooks != null) {
            for (Book b : AppSession.readingBooks) {
                if (b.getSlug().equalsIgnoreCase(book.getSlug())) {
                    return true;
                }
            }
        }
        return false;
    }

    static class BookHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final TextView author;

        BookHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.item_cover);
            title = (TextView) view.findViewById(R.id.item_title);
            author = (TextView) view.findViewById(R.id.item_author);
        }
    }
}
