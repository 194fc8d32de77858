/*
 * Runs the wrapped action for a click only when more than 2500 ms have passed since the last
 * accepted click.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DebouncedClickListener implements View.OnClickListener {
    public final Function1 action;
    public long lastClickTime;

    public DebouncedClickListener(Function1 action) {
        this.action = action;
    }

    public void onClick(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        // lastClickTime starts at 0, so the first click always passes; ignored clicks do not move
        // the window.
        if (System.currentTimeMillis() - this.lastClickTime > 2500L) {
            this.lastClickTime = System.currentTimeMillis();
            this.action.invoke(v);
        }

    }
}
