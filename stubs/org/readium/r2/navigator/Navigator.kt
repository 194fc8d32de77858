// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.navigator.Navigator (no Readium artifact is served).
package org.readium.r2.navigator

import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.shared.publication.Locator

/** Renders a publication and moves through it. */
interface Navigator {
    /** Where the reader currently is. */
    val currentLocator: StateFlow<Locator>

    /** Moves to [locator]; false when it is not in the publication. */
    fun go(locator: Locator, animated: Boolean = false): Boolean

    /** Moves to the next page; false at the end of the publication. */
    fun goForward(animated: Boolean = false): Boolean

    /** Moves to the previous page; false at the start of the publication. */
    fun goBackward(animated: Boolean = false): Boolean
}
