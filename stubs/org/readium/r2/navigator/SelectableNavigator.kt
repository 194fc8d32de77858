// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.navigator.SelectableNavigator (no Readium artifact is served).
package org.readium.r2.navigator

/** A navigator whose text the user can select. */
interface SelectableNavigator {
    /** The current selection, or null when nothing is selected. */
    suspend fun currentSelection(): Selection?

    fun clearSelection()
}
