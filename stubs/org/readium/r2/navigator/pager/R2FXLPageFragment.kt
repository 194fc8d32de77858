// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.navigator.pager.R2FXLPageFragment (no Readium artifact is served):
// only the static long-click handler the app's pager listener calls.
package org.readium.r2.navigator.pager

import android.view.View
import androidx.fragment.app.Fragment

/** A page of a fixed-layout EPUB publication. */
class R2FXLPageFragment : Fragment() {
    companion object {
        /** Long click on a fixed-layout page: consumed, fixed layouts have no text selection. */
        @JvmStatic
        fun onLongClick(view: View): Boolean = true
    }
}
