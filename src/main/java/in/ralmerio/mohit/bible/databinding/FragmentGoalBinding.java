/*
 * Inflates or wraps the goal layout and exposes its goal-status text, goal progress bar and
 * reminder-time text under a LinearLayout root. Both routes end in bind, which checks the three
 * views in order and throws a NullPointerException naming the first one missing. A binding never
 * holds a null view.
 */
package in.ralmerio.mohit.bible.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import in.ralmerio.mohit.bible.R;

/** View binding of layout fragment_goal. */
public final class FragmentGoalBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView goalStatusText;
    public final ProgressBar goalProgress;
    public final TextView reminderTimeText;

    private FragmentGoalBinding(LinearLayout rootView, TextView goalStatusText, ProgressBar goalProgress,
            TextView reminderTimeText) {
        this.rootView = rootView;
        this.goalStatusText = goalStatusText;
        this.goalProgress = goalProgress;
        this.reminderTimeText = reminderTimeText;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflation is always detached; with attachToParent set, the root is added to parent by hand,
     * so parent must then be non-null.
     */
    public static FragmentGoalBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_goal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentGoalBinding bind(View rootView) {
        // id tracks the current lookup. If goal_status_text is found but goal_progress is absent,
        // control leaves the ifs with id at R.id.goal_progress and the exception names it.
        int id = R.id.goal_status_text;
        TextView goalStatusText = ViewBindings.findChildViewById(rootView, id);
        if (goalStatusText != null) {
            id = R.id.goal_progress;
            ProgressBar goalProgress = ViewBindings.findChildViewById(rootView, id);
            if (goalProgress != null) {
                id = R.id.reminder_time_text;
                TextView reminderTimeText = ViewBindings.findChildViewById(rootView, id);
                if (reminderTimeText != null) {
                    return new FragmentGoalBinding((LinearLayout) rootView, goalStatusText, goalProgress, reminderTimeText);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
