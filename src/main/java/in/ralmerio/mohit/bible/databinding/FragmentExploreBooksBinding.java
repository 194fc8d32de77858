/*
 * Inflates or wraps the explore-books layout: a FrameLayout root with a WebView, a loading
 * indicator, an error group, an icon, title and message texts and a retry button. Inflation goes
 * through bind, which looks the seven views up in a fixed order and builds the binding only when
 * all are found. Otherwise it throws a NullPointerException naming the first absent one.
 */
package in.ralmerio.mohit.bible.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import in.ralmerio.mohit.bible.R;

/** View binding of layout fragment_explore_books. */
public final class FragmentExploreBooksBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final WebView webView;
    public final ProgressBar loadingIndicator;
    public final LinearLayout errorGroup;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView messageView;
    public final Button retryButton;

    private FragmentExploreBooksBinding(FrameLayout rootView, WebView webView, ProgressBar loadingIndicator,
            LinearLayout errorGroup, ImageView iconView, TextView titleView, TextView messageView,
            Button retryButton) {
        this.rootView = rootView;
        this.webView = webView;
        this.loadingIndicator = loadingIndicator;
        this.errorGroup = errorGroup;
        this.iconView = iconView;
        this.titleView = titleView;
        this.messageView = messageView;
        this.retryButton = retryButton;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * The layout is inflated detached and added by hand when attachToParent is set, so a null
     * parent with attachToParent true fails at addView. bind then runs on the same root either
     * way.
     */
    public static FragmentExploreBooksBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_explore_books, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * id always holds the id being looked up, so after any failed lookup it names that view.
     * Example: if web_view, loading_indicator and error_group are found but icon_view is not,
     * control falls out of the nested ifs with id equal to R.id.icon_view, and the exception names
     * it.
     */
    public static FragmentExploreBooksBinding bind(View rootView) {
        int id = R.id.web_view;
        WebView webView = ViewBindings.findChildViewById(rootView, id);
        if (webView != null) {
            id = R.id.loading_indicator;
            ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
            if (loadingIndicator != null) {
                id = R.id.error_group;
                LinearLayout errorGroup = ViewBindings.findChildViewById(rootView, id);
                if (errorGroup != null) {
                    id = R.id.icon_view;
                    ImageView iconView = ViewBindings.findChildViewById(rootView, id);
                    if (iconView != null) {
                        id = R.id.title_view;
                        TextView titleView = ViewBindings.findChildViewById(rootView, id);
                        if (titleView != null) {
                            id = R.id.message_view;
                            TextView messageView = ViewBindings.findChildViewById(rootView, id);
                            if (messageView != null) {
                                id = R.id.retry_button;
                                Button retryButton = ViewBindings.findChildViewById(rootView, id);
                                if (retryButton != null) {
                                    // The root must be a FrameLayout, or this cast throws
                                    // ClassCastException.
                                    return new FragmentExploreBooksBinding((FrameLayout) rootView, webView,
                                            loadingIndicator, errorGroup, iconView, titleView, messageView,
                                            retryButton);
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is only reached when a view is missing; a full set of seven returns above.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
