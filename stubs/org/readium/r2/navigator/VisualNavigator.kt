// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.navigator.VisualNavigator (no Readium artifact is served).
package org.readium.r2.navigator

import android.graphics.PointF

/** A navigator showing the publication on screen, page after page. */
interface VisualNavigator : Navigator {

    interface Listener {
        /** A tap on the content that no decoration or link took; true when handled. */
        fun onTap(point: PointF): Boolean
    }
}
