/*
 * Wraps one inflated search row: the binding's root LinearLayout becomes itemView, and the text
 * view is kept in a field for binding.
 */
package app.search;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import databinding.BannerAdBinding;

public final class SearchResultViewHolder extends RecyclerView.ViewHolder {
    public final TextView textView;

    public SearchResultViewHolder(BannerAdBinding binding) {
        super(rootOf(binding));
        this.textView = (TextView) binding.text;
    }

    /**
     * Returns binding.root as a LinearLayout whatever binding.type holds; a root of another class
     * throws ClassCastException.
     */
    private static LinearLayout rootOf(BannerAdBinding binding) {
        switch (binding.type) {
            case 4:
                return (LinearLayout) binding.root;
            default:
                return (LinearLayout) binding.root;
        }
    }
}
