// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.navigator.util.EdgeTapNavigation (no Readium artifact is served).
package org.readium.r2.navigator.util

import android.graphics.PointF
import android.view.View
import org.readium.r2.navigator.VisualNavigator

/**
 * Turns pages when the user taps near the left or right edge of the content: the edge is
 * [edgeThresholdPercent] of the width, at least [minimumEdgeSize] pixels (but never more than
 * half of it). Taps elsewhere are left to the caller.
 */
class EdgeTapNavigation(
    private val navigator: VisualNavigator,
    private val minimumEdgeSize: Double = 200.0,
    private val edgeThresholdPercent: Double = 0.3,
    private val animatedTransition: Boolean = false
) {
    /** Handles a tap at [point] in [view]; true when it turned the page. */
    fun onTap(point: PointF, view: View): Boolean {
        val width = view.width.toDouble()
        if (width <= 0) return false
        val edge = maxOf(minimumEdgeSize, width * edgeThresholdPercent).coerceAtMost(width / 2)
        return when {
            point.x < edge -> navigator.goBackward(animatedTransition)
            point.x > width - edge -> navigator.goForward(animatedTransition)
            else -> false
        }
    }
}
