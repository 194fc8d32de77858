/*
 * Inflates or wraps the more layout and exposes its more_items_list RecyclerView under a
 * FrameLayout root. Both inflate paths end in bind, so the list is checked the same way however
 * the view was made.
 */
package in.ralmerio.mohit.bible.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import in.ralmerio.mohit.bible.R;

/** View binding of layout fragment_more. */
public final class FragmentMoreBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final RecyclerView moreItemsList;

    private FragmentMoreBinding(FrameLayout rootView, RecyclerView moreItemsList) {
        this.rootView = rootView;
        this.moreItemsList = moreItemsList;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * This inflates detached and adds the root itself when attachToParent is true, which then
     * needs a non-null parent.
     */
    public static FragmentMoreBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_more, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentMoreBinding bind(View rootView) {
        // A missing list throws a NullPointerException naming the id. A root that is not a
        // FrameLayout throws ClassCastException at the cast.
        RecyclerView moreItemsList = ViewBindings.findChildViewById(rootView, R.id.more_items_list);
        if (moreItemsList == null) {
            String missingId = rootView.getResources().getResourceName(R.id.more_items_list);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new FragmentMoreBinding((FrameLayout) rootView, moreItemsList);
    }
}
