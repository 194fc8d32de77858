// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.navigator.pager.R2CbzPageFragment (no Readium artifact is served):
// only the static insets handler the app's pager listener calls.
package org.readium.r2.navigator.pager

import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment

/** A page of a comic book (CBZ) publication. */
class R2CbzPageFragment : Fragment() {
    companion object {
        /** Window insets reaching the page: passed on unchanged (an image page is not padded). */
        @JvmStatic
        fun onApplyWindowInsets(fragment: R2CbzPageFragment, view: View, insets: WindowInsetsCompat): WindowInsetsCompat = insets
    }
}
