package app.ui;

import android.view.View;
import android.view.WindowInsets;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

public abstract class WindowUiKt {
    public static final void applyInsetsPadding(View view,
                                                WindowInsets insets, AppCompatActivity activity)  {
        v8.e_2.x(view, "<this>");
        v8.e_2.x(insets, "insets");
        v8.e_2.x(activity, "activity");
        // 7: status, navigation and caption bars
        Insets appInsets = WindowInsetsCompat.r(view, insets).f(7);
        int leftPadding = appInsets.a;
        int toolbarHeight = appInsets.b;
        int rightPadding = appInsets.c;
        int bottomPadding = appInsets.d;
        ActionBar actionBar = activity.getSupportActionBar();
        // Needs an activity with a support action bar; its value feeds the top padding.
        v8.e_2.u(actionBar);
        // Only the top padding is not taken straight from the insets: actionBar.j() is added to
        // the top inset.
        view.setPadding(leftPadding, actionBar.j() + toolbarHeight, rightPadding, bottomPadding);

    }

    public static final void setImmersive(FragmentActivity activity) {
        v8.e_2.x(activity, "<this>");
        // Lays content out behind the status and navigation bars without hiding them; stable
        // layout keeps insets steady as bars show or hide.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

        View decorView = activity.getWindow().getDecorView();

        // Replaces any previously set flags rather than adding to them.
        decorView.setSystemUiVisibility(flags);
    }
}
