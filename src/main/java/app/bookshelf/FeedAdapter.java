/*
 * RecyclerView adapter for the bookshelf feed, where each row is one titled section holding its
 * own nested RecyclerView of books. onCreateViewHolder inflates the row layout and looks up its
 * list and title views. onBindViewHolder sets the title, chooses a grid or a horizontal list from
 * the section's layout code, and gives the nested list a new book adapter. The click and
 * long-click callbacks passed to the constructor go down to every nested book adapter, and rows
 * are diffed by FeedItemDiffCallback.
 */
package app.bookshelf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.internal.TaggedValueHolder;
import in.ralmerio.ebookreader.model.BookshelfFeedItem;
import in.ralmerio.mohit.bible.R;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FeedAdapter extends ListAdapter {
    public final Function1 onItemClick;
    public final Function1 onItemLongClick;

    public FeedAdapter(Function1 onItemClick, Function1 onItemLongClick) {
        super(new FeedItemDiffCallback());
        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FeedItemViewHolder feedItemViewHolder = (FeedItemViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(feedItemViewHolder, "viewHolder");
        Object item = getItem(position);
        Intrinsics.checkNotNullExpressionValue(item, "bookshelfFeedItem");
        ((TextView) feedItemViewHolder.binding.thirdSlot).setText(((BookshelfFeedItem) item).getTitle());
        FeedAdapter adapter = feedItemViewHolder.adapter;
        Function1 onItemClick = adapter.onItemClick;
        // Layout 0 puts the book adapter in horizontal mode; layout 1 builds a grid whose column
        // count comes from the book_span_count integer resource, so it can differ by device
        // configuration.
        boolean isHorizontalList = ((BookshelfFeedItem) item).getLayout() == 0;
        Function1 onItemLongClick = adapter.onItemLongClick;
        BookshelfBookAdapter bookShelfBookAdapter = new BookshelfBookAdapter(isHorizontalList, onItemClick, onItemLongClick);
        RecyclerView recyclerView = (RecyclerView) feedItemViewHolder.binding.secondSlot;
        // Layout codes other than 0 and 1 set no layout manager here, so the row keeps whatever
        // manager it had when it was recycled.
        if (((BookshelfFeedItem) item).getLayout() == 1) {
            int spanCount = ((LinearLayout) feedItemViewHolder.binding.firstSlot).getContext().getResources().getInteger(R.integer.book_span_count);
            ((LinearLayout) feedItemViewHolder.binding.firstSlot).getContext();
            recyclerView.setLayoutManager(new GridLayoutManager(((LinearLayout) feedItemViewHolder.binding.firstSlot).getContext(), spanCount));
        } else if (((BookshelfFeedItem) item).getLayout() == 0) {
            ((LinearLayout) feedItemViewHolder.binding.firstSlot).getContext();
            recyclerView.setLayoutManager(new LinearLayoutManager(((LinearLayout) feedItemViewHolder.binding.firstSlot).getContext(), RecyclerView.HORIZONTAL, false));
        }
        recyclerView.setAdapter(bookShelfBookAdapter);
        bookShelfBookAdapter.submitList(((BookshelfFeedItem) item).getBooks());
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookshelf_feed, parent, false);
        int missingId = R.id.bookshelf_feed_book_list;
        // Both child views are required; missingId follows the lookups, so the exception below
        // names whichever view was not found first.
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, R.id.bookshelf_feed_book_list);
        if (recyclerView != null) {
            missingId = R.id.bookshelf_feed_title;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.bookshelf_feed_title);
            if (textView != null) {
                LinearLayout linearLayout = (LinearLayout) view;
                // The binding holds the root LinearLayout, the book list and the title in its
                // first, second and third slots, which FeedItemViewHolder and onBindViewHolder
                // read back by position.
                return new FeedItemViewHolder(this, new TaggedValueHolder((LinearLayout) view, recyclerView, textView, linearLayout, 19));
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }
}
