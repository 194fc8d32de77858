/*
 * DiffUtil callback that lets the feed adapter update only the sections that changed: a section is
 * matched by its title, and counted as unchanged when its book list is also equal.
 */
package app.bookshelf;

import androidx.recyclerview.widget.DiffUtil;

import in.ralmerio.ebookreader.model.BookshelfFeedItem;
import kotlin.jvm.internal.Intrinsics;

public final class FeedItemDiffCallback extends DiffUtil.ItemCallback {

    public FeedItemDiffCallback() {
    }

    // Same item when both feed sections carry the same title
    @Override
    public final boolean areItemsTheSame(Object oldItem, Object newItem) {
        BookshelfFeedItem bookshelfFeedItem = (BookshelfFeedItem) oldItem;
        BookshelfFeedItem bookshelfFeedItem2 = (BookshelfFeedItem) newItem;
        Intrinsics.checkNotNullParameter(bookshelfFeedItem, "oldItem");
        Intrinsics.checkNotNullParameter(bookshelfFeedItem2, "newItem");
        // When buildFeed rebuilds the feed, the reading-now section from the old list and the one
        // from the new list share a title, so DiffUtil updates that row in place rather than
        // removing and inserting it.
        return bookshelfFeedItem.getTitle() == bookshelfFeedItem2.getTitle();
    }

    // Same contents when title and book list both match
    @Override
    public final boolean areContentsTheSame(Object oldItem, Object newItem) {
        BookshelfFeedItem bookshelfFeedItem = (BookshelfFeedItem) oldItem;
        BookshelfFeedItem bookshelfFeedItem2 = (BookshelfFeedItem) newItem;
        Intrinsics.checkNotNullParameter(bookshelfFeedItem, "oldItem");
        Intrinsics.checkNotNullParameter(bookshelfFeedItem2, "newItem");
        // The book lists are compared with equals, element by element, so a reordered list, such
        // as after a sorting change, counts as changed and the row is rebound.
        return bookshelfFeedItem.getTitle() == bookshelfFeedItem2.getTitle() && Intrinsics.areEqual(bookshelfFeedItem.getBooks(), bookshelfFeedItem2.getBooks());
    }
}
