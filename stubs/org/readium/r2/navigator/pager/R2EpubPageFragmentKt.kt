// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.navigator.pager.R2EpubPageFragmentKt (no Readium artifact is served):
// the click handler the app's ClickListener forwards to.
package org.readium.r2.navigator.pager

import android.view.View
import kotlin.jvm.internal.Ref

object R2EpubPageFragmentKt {
    /** A click on a page view: runs [action] with the value held by [ref] and the clicked [view]. */
    @JvmStatic
    fun onClick(action: Function2<*, *, *>, ref: Ref.ObjectRef<*>, view: View) {
        @Suppress("UNCHECKED_CAST")
        (action as Function2<Any?, Any?, Any?>).invoke(ref.element, view)
    }
}
