/*
 * Inflates or wraps the activity_reader layout and returns typed references to its LinearLayout
 * root and its activity_container frame. Both inflate methods end in bind, so every path runs the
 * same required-view check. That check throws a NullPointerException naming the resource when the
 * frame is absent.
 */
package in.ralmerio.mohit.bible.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.internal.TaggedValueHolder;
import in.ralmerio.mohit.bible.R;

/**
 * View binding of layout activity_reader. It is also the reader's TaggedValueHolder: the second
 * slot holds the activity_container frame the insets observer pads.
 */
public final class ActivityReaderBinding extends TaggedValueHolder implements ViewBinding {
    private final LinearLayout rootView;
    public final FrameLayout activityContainer;

    private ActivityReaderBinding(LinearLayout rootView, FrameLayout activityContainer) {
        // The root is passed as the first argument, and the other two slots stay null with tag 0.
        // The fields below keep typed references for the ViewBinding getters.
        super(rootView, activityContainer, null, null, 0);
        this.rootView = rootView;
        this.activityContainer = activityContainer;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityReaderBinding inflate(LayoutInflater inflater) {
        // This passes a null parent with no attaching, so the root's own layout_ attributes get no
        // parent LayoutParams.
        return inflate(inflater, null, false);
    }

    public static ActivityReaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_reader, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityReaderBinding bind(View rootView) {
        FrameLayout activityContainer = ViewBindings.findChildViewById(rootView, R.id.activity_container);
        if (activityContainer == null) {
            String missingId = rootView.getResources().getResourceName(R.id.activity_container);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new ActivityReaderBinding((LinearLayout) rootView, activityContainer);
    }
}
