/*
 * Applies highlight decorations to a DecorableNavigator under the "highlights" group, apart from
 * other decoration groups.
 */
package reader

import org.readium.r2.navigator.DecorableNavigator
import org.readium.r2.navigator.Decoration

suspend fun DecorableNavigator.applyHighlightDecorations(
    decorations: List<Decoration>
) {
    applyDecorations(decorations, group = "highlights")
}
