/*
 * Holds the about_us_fragment views: a ScrollView root, two text views and an int tag, all set
 * once by the public constructor with no lookup of its own.
 */
package layouts;

import android.widget.ScrollView;
import android.widget.TextView;

/** Binding of about_us_fragment (tag 23). */
public final class AboutUsBinding {
    public final ScrollView root;
    public final TextView aboutText;
    public final TextView appVersion;
    public final int tag;

    public AboutUsBinding(ScrollView root, TextView aboutText, TextView appVersion, int tag) {
        this.root = root;
        this.aboutText = aboutText;
        this.appVersion = appVersion;
        this.tag = tag;
    }
}
