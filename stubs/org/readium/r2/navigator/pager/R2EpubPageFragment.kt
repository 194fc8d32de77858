// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.navigator.pager.R2EpubPageFragment (no Readium artifact is served):
// only the static insets and long-click handlers the app's pager listeners call.
package org.readium.r2.navigator.pager

import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment

/** A page of a reflowable EPUB publication. */
class R2EpubPageFragment : Fragment() {
    companion object {
        /** Window insets reaching the page: passed on unchanged to the page content. */
        @JvmStatic
        fun onApplyWindowInsets(fragment: R2EpubPageFragment, view: View, insets: WindowInsetsCompat): WindowInsetsCompat = insets

        /** Long click on a reflowable page: not consumed, so the content starts a text selection. */
        @JvmStatic
        fun onLongClick(view: View): Boolean = false
    }
}
