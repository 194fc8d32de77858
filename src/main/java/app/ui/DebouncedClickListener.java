package app.ui;

import android.view.View;

import zc.k_2;

public final class DebouncedClickListener implements View.OnClickListener {
    public final k_2 action;
    public long lastClickTime;

    public DebouncedClickListener(k_2 action) {
        this.action = action;
    }

    public void onClick(View v) {
        v8.e_2.x(v, "v");
        // Clicks within 2500 ms of the last accepted one are dropped; the first passes because
        // lastClickTime starts at 0.
        if (System.currentTimeMillis() - this.lastClickTime > 2500L) {
            this.lastClickTime = System.currentTimeMillis();
            this.action.invoke(v);
        }

    }
}
