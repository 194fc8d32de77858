/*
 * Inflates or wraps the sync layout and exposes its last-sync text, include-books switch and
 * sign-in button under a LinearLayout root. Both inflate and bind lead to the same ordered lookup,
 * which builds the binding only when all three views are found.
 */
package in.ralmerio.mohit.bible.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import in.ralmerio.mohit.bible.R;

/** View binding of layout fragment_sync. */
public final class FragmentSyncBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView lastSyncText;
    public final SwitchCompat includeBooksSwitch;
    public final Button signInButton;

    private FragmentSyncBinding(LinearLayout rootView, TextView lastSyncText, SwitchCompat includeBooksSwitch,
            Button signInButton) {
        this.rootView = rootView;
        this.lastSyncText = lastSyncText;
        this.includeBooksSwitch = includeBooksSwitch;
        this.signInButton = signInButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * This inflates detached and adds the root to parent by hand when attachToParent is true, so
     * parent must not be null in that case.
     */
    public static FragmentSyncBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_sync, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentSyncBinding bind(View rootView) {
        // id holds the view being looked up. If last_sync_text is found but include_books_switch
        // is missing, the ifs are left with id at R.id.include_books_switch, and the
        // NullPointerException below names that resource.
        int id = R.id.last_sync_text;
        TextView lastSyncText = ViewBindings.findChildViewById(rootView, id);
        if (lastSyncText != null) {
            id = R.id.include_books_switch;
            SwitchCompat includeBooksSwitch = ViewBindings.findChildViewById(rootView, id);
            if (includeBooksSwitch != null) {
                id = R.id.sign_in_button;
                Button signInButton = ViewBindings.findChildViewById(rootView, id);
                if (signInButton != null) {
                    // The root is cast to LinearLayout here, so any other root type throws
                    // ClassCastException.
                    return new FragmentSyncBinding((LinearLayout) rootView, lastSyncText, includeBooksSwitch,
                            signInButton);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
