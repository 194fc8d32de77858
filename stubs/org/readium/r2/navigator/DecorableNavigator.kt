// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.navigator.DecorableNavigator (no Readium artifact is served).
package org.readium.r2.navigator

import android.graphics.RectF

/** A navigator drawing [Decoration]s (highlights, search hits) on the content, by group. */
interface DecorableNavigator {

    /** Replaces the decorations of [group] by [decorations]. */
    suspend fun applyDecorations(decorations: List<Decoration>, group: String)

    /** Tells [listener] when a decoration of [group] is tapped. */
    fun addDecorationListener(group: String, listener: Listener)

    interface Listener {
        /** True when the tap was handled. */
        fun onDecorationActivated(event: OnActivatedEvent): Boolean
    }

    /** A tap on [decoration]; [rect] is its frame on screen. */
    data class OnActivatedEvent(val decoration: Decoration, val rect: RectF?)
}
