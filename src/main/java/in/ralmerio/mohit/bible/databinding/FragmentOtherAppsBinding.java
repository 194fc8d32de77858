/*
 * Inflates or wraps the other-apps layout and exposes its other_apps_recycler_view under a
 * FrameLayout root. Inflation and binding share one lookup in bind, so the required list is
 * checked on both paths.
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

/** View binding of layout fragment_other_apps. */
public final class FragmentOtherAppsBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final RecyclerView otherAppsRecyclerView;

    private FragmentOtherAppsBinding(FrameLayout rootView, RecyclerView otherAppsRecyclerView) {
        this.rootView = rootView;
        this.otherAppsRecyclerView = otherAppsRecyclerView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * The inflater is told not to attach, and the root is added to parent afterwards only when
     * attachToParent is true. parent may be null only when attachToParent is false.
     */
    public static FragmentOtherAppsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_other_apps, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentOtherAppsBinding bind(View rootView) {
        // The lookup searches below rootView. An absent list throws a NullPointerException with
        // the resource name, and a root that is not a FrameLayout fails the cast.
        RecyclerView otherAppsRecyclerView = ViewBindings.findChildViewById(rootView, R.id.other_apps_recycler_view);
        if (otherAppsRecyclerView == null) {
            String missingId = rootView.getResources().getResourceName(R.id.other_apps_recycler_view);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new FragmentOtherAppsBinding((FrameLayout) rootView, otherAppsRecyclerView);
    }
}
