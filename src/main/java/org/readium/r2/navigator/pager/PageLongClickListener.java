/*
 * Forwards a long click to the static handler of the epub or fixed-layout page fragment, picked by
 * type.
 */
package org.readium.r2.navigator.pager;

import android.view.View;

public final class PageLongClickListener implements View.OnLongClickListener {
    // 0: R2EpubPageFragment, otherwise R2FXLPageFragment
    public final int type;

    public PageLongClickListener(int type) {
        this.type = type;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Any type other than 0 goes to R2FXLPageFragment.
        switch (this.type) {
            case 0:
                return R2EpubPageFragment.onLongClick(view);
            default:
                return R2FXLPageFragment.onLongClick(view);
        }
    }
}
