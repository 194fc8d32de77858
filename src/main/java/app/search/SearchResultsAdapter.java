/*
 * Paging adapter for search results. onCreateViewHolder inflates item_recycle_search into a type-7
 * BannerAdBinding and wraps it in SearchResultViewHolder. onBindViewHolder renders each Locator's
 * surrounding text as HTML with the match emphasised, and sets a debounced click that passes the
 * locator to LocatorLauncher. Items not yet loaded arrive as null and leave the row unchanged.
 */
package app.search;

import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import in.ralmerio.mohit.bible.R;

import app.ui.DebouncedClickListener;

import kotlin.jvm.internal.Intrinsics;

import databinding.BannerAdBinding;

import org.readium.r2.shared.publication.Locator;

public final class SearchResultsAdapter extends PagingDataAdapter {
    public LocatorTitleProvider titleProvider;

    public SearchResultsAdapter(LocatorDiffCallback diffCallback) {
        super(diffCallback);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object locator;
        SearchResultViewHolder viewHolder = (SearchResultViewHolder) holder;
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        // getItem can return null for a placeholder, and it reports the accessed position to the
        // paging library, which can trigger loading more pages.
        locator = getItem(position);
        Locator item = (Locator) locator;
        // On a null item, a recycled row keeps its previous text and click listener.
        if (item != null) {
            // The highlight is wrapped in bold with a yellow background style, between the
            // unmodified before and after text. For example, before "In the ", highlight
            // "beginning" and after " was" render with only "beginning" emphasised.
            Spanned fromHtml = Html.fromHtml(item.getText().getBefore() + "<span style=\"background:yellow;\"><b>" + item.getText().getHighlight() + "</b></span>" + item.getText().getAfter(), Html.FROM_HTML_MODE_COMPACT);
            viewHolder.textView.setText(fromHtml);
            View itemView = viewHolder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            // A new launcher and listener are made on every bind, replacing any earlier listener,
            // so a recycled row opens its current locator.
            LocatorLauncher launcher = new LocatorLauncher(this, item);
            itemView.setOnClickListener(new DebouncedClickListener(launcher));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recycle_search, viewGroup, false);
        int textId = R.id.text;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, textId);
        // A layout without the text child fails here, with the missing id's resource name, rather
        // than later as a null text view.
        if (textView == null) {
            String resourceName = view.getResources().getResourceName(textId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The layout root must be a LinearLayout. Type 7 is stored in the binding, and rootOf
        // returns the same root for any type.
        LinearLayout linearLayout = (LinearLayout) view;
        BannerAdBinding binding = new BannerAdBinding(7, linearLayout, textView);
        return new SearchResultViewHolder(binding);
    }
}
