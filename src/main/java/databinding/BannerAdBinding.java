package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Binding shared by two layouts with a LinearLayout root and one bound view, told apart by
 * {@link #type}: 4 is fragment_banner_ad (the ad container), 7 is item_recycle_search (the text).
 */
public final class BannerAdBinding {
    public final int type;
    public final LinearLayout root;
    public final FrameLayout admobBannerAdContainer;
    public final TextView text;

    public BannerAdBinding(int type, LinearLayout root, View view) {
        this.type = type;
        this.root = root;
        this.admobBannerAdContainer = type == 4 ? (FrameLayout) view : null;
        this.text = type == 7 ? (TextView) view : null;
    }
}
