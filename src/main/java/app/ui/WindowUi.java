/*
 * Window helpers for activities. applyInsetsPadding pads a view by the system, navigation and
 * caption bar insets, with the action bar height added on top. setImmersive lets content lay out
 * behind the status and navigation bars.
 */
package app.ui;

import android.view.View;
import android.view.WindowInsets;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import kotlin.jvm.internal.Intrinsics;

public abstract class WindowUi {
    public static final void applyInsetsPadding(View view,
                                                WindowInsets insets, AppCompatActivity activity)  {
        Intrinsics.checkNotNullParameter(view, "<this>");
        Intrinsics.checkNotNullParameter(insets, "insets");
        Intrinsics.checkNotNullParameter(activity, "activity");
        // 7: status, navigation and caption bars
        Insets appInsets = WindowInsetsCompat.toWindowInsetsCompat(insets, view).getInsets(7);
        int leftPadding = appInsets.left;
        // Example: a top inset of 63 px with a 147 px action bar gives 210 px of top padding
        // below.
        int topInset = appInsets.top;
        int rightPadding = appInsets.right;
        int bottomPadding = appInsets.bottom;
        ActionBar actionBar = activity.getSupportActionBar();
        // The activity must have a support action bar; a null one throws here before any padding
        // is set.
        Intrinsics.checkNotNull(actionBar);
        // Only the top padding is not taken straight from the insets: actionBar.getHeight() is added to
        // the top inset.
        view.setPadding(leftPadding, actionBar.getHeight() + topInset, rightPadding, bottomPadding);

    }

    public static final void setImmersive(FragmentActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "<this>");
        // These layout flags only extend content under the bars; no hide flag is set, so the bars
        // stay visible.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

        View decorView = activity.getWindow().getDecorView();

        // setSystemUiVisibility replaces the decor view's previous visibility flags rather than
        // adding to them.
        decorView.setSystemUiVisibility(flags);
    }
}
