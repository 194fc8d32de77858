/*
 * Decorates a DecorableNavigator with search results, kept in the "search" group apart from the
 * highlights group.
 */
package reader

import org.readium.r2.navigator.DecorableNavigator
import org.readium.r2.navigator.Decoration

suspend fun DecorableNavigator.applySearchDecorations(
    decorations: List<Decoration>,
) {
    applyDecorations(decorations, group = "search")
}
