/*
 * Builds a new helper on each invoke, chosen by type: 0 gives a SelectionActionCallback, 1 gives a
 * DecorationListener, and any other value gives an EdgeTapNavigation, which needs a
 * VisualNavigator or the cast throws.
 */
package reader

import org.readium.r2.navigator.VisualNavigator
import org.readium.r2.navigator.util.EdgeTapNavigation

class NavigatorProvider(
    private val fragment: ReaderFragment,
    private val type: Int
) : Function0<Any?> {

    override fun invoke(): Any? =
        when (type) {
            0 -> SelectionActionCallback(
                fragment
            )

            1 -> DecorationListener(fragment)
            else -> EdgeTapNavigation(
                fragment.navigator as VisualNavigator
            )
        }

}
