/*
 * Inflates or wraps the reader layout, whose FrameLayout root is itself the container field, and
 * exposes the navigator container frame and the title and subtitle texts. bind checks the three
 * child views in a loop before any cast and throws a NullPointerException naming the first absent
 * one.
 */
package in.ralmerio.mohit.bible.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import in.ralmerio.mohit.bible.R;

/** View binding of layout fragment_reader. */
public final class FragmentReaderBinding implements ViewBinding {
    public final FrameLayout container;
    public final FrameLayout navigatorContainer;
    public final TextView titleText;
    public final TextView subtitleText;

    private FragmentReaderBinding(FrameLayout container, FrameLayout navigatorContainer, TextView titleText, TextView subtitleText) {
        this.container = container;
        this.navigatorContainer = navigatorContainer;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    public FrameLayout getRoot() {
        return container;
    }

    public static FragmentReaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_reader, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentReaderBinding bind(View rootView) {
        // The order of ids fixes which missing view is reported first and the index each cast
        // reads below: 0 for navigator, 1 for title, 2 for subtitle.
        int[] ids = {R.id.navigator_container, R.id.title_text, R.id.subtitle_text};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                String missingId = rootView.getResources().getResourceName(ids[i]);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
        }
        // Each cast assumes the view found for that id has that type; a mismatch throws
        // ClassCastException.
        return new FragmentReaderBinding((FrameLayout) rootView, (FrameLayout) views[0], (TextView) views[1], (TextView) views[2]);
    }
}
