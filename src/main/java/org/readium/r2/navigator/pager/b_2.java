package org.readium.r2.navigator.pager;

import android.view.View;

public final class b_2 implements View.OnLongClickListener {
    // 0: R2EpubPageFragment, otherwise R2FXLPageFragment
    public final int c;

    public b_2(int c) {
        this.c = c;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Only 0 selects the epub handler; every other value, not just 1, goes to
        // R2FXLPageFragment.
        switch (this.c) {
            case 0:
                return R2EpubPageFragment.onLongClick(view);
            default:
                return R2FXLPageFragment.onLongClick(view);
        }
    }
}
