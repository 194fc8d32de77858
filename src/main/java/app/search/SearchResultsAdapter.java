package app.search;

import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.paging.AsyncPagingDataDiffer;
import androidx.paging.AsyncPagingDataDifferKt;
import androidx.paging.PagingDataAdapter;
import androidx.paging.PlaceholderPaddedList;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import in.ralmerio.mohit.bible.R;

import app.ui.DebouncedClickListener;

import checks.Checks;

import databinding.BannerAdBinding;

import flows.StateFlowHolder;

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
        Checks.checkParameterNotNull(viewHolder, "holder");
        AsyncPagingDataDiffer asyncPagingDataDiffer = this.j;
        StateFlowHolder stateFlowHolder = asyncPagingDataDiffer.e;
        try {
            // Flag the differ as busy while the item is read
            while (true) {
                Object value = stateFlowHolder.getValue();
                ((Boolean) value).booleanValue();
                if (stateFlowHolder.compareAndSet(value, Boolean.TRUE)) {
                    break;
                }
            }
            asyncPagingDataDiffer.f = position;
            PlaceholderPaddedList placeholderPaddedList = (PlaceholderPaddedList) asyncPagingDataDiffer.g.get();
            if (placeholderPaddedList != null) {
                locator = AsyncPagingDataDifferKt.a(placeholderPaddedList, position);
            } else {
                locator = asyncPagingDataDiffer.h.c(position);
            }
        } catch (Throwable th) {
            // On any failure the flag is cleared before rethrowing, so a failed read never leaves
            // it set.
            while (true) {
                Object value2 = stateFlowHolder.getValue();
                ((Boolean) value2).booleanValue();
                if (stateFlowHolder.compareAndSet(value2, Boolean.FALSE)) {
                    throw th;
                }
            }
        }
        // Clears the flag after a successful read, retrying until the compare-and-set succeeds.
        do {
        } while (!stateFlowHolder.compareAndSet(stateFlowHolder.getValue(), Boolean.FALSE));
        Locator item = (Locator) locator;
        // A null item binds nothing, so the holder keeps its earlier text and click listener.
        if (item != null) {
            // The highlight sits in bold on a yellow background between the before and after text.
            // For example, "the ", "word", " here" gives the <b>word</b> here inside that span.
            Spanned fromHtml = Html.fromHtml(item.getText().getBefore() + "<span style=\"background:yellow;\"><b>" + item.getText().getHighlight() + "</b></span>" + item.getText().getAfter(), 63);
            viewHolder.textView.setText(fromHtml);
            View itemView = viewHolder.itemView;
            Checks.checkValueNotNull(itemView, "holder.itemView");
            LocatorLauncher launcher = new LocatorLauncher(this, item);
            // Clicks go through the debounced wrapper before reaching the launcher.
            itemView.setOnClickListener(new DebouncedClickListener(launcher));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Checks.checkParameterNotNull(viewGroup, "parent");
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recycle_search, viewGroup, false);
        int textId = R.id.text;
        TextView textView = (TextView) ViewBindings.a(textId, view);
        // A layout without the text view fails here, naming the missing resource, instead of later
        // at bind time.
        if (textView == null) {
            String resourceName = view.getResources().getResourceName(textId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        LinearLayout linearLayout = (LinearLayout) view;
        BannerAdBinding banderolBinding = new BannerAdBinding(7, linearLayout, textView);
        return new SearchResultViewHolder(banderolBinding);
    }
}
