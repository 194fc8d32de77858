/*
 * Row holder for FeedAdapter: it keeps the adapter, whose click callbacks the bind step reads, and
 * the row binding, whose first slot, the root LinearLayout, becomes the item view.
 */
package app.bookshelf;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.internal.TaggedValueHolder;

public final class FeedItemViewHolder extends RecyclerView.ViewHolder {

    public final FeedAdapter adapter;
    public final TaggedValueHolder binding;

    public FeedItemViewHolder(FeedAdapter adapter, TaggedValueHolder taggedValueHolder) {
        super((LinearLayout) taggedValueHolder.firstSlot);
        this.adapter = adapter;
        this.binding = taggedValueHolder;
    }
}
