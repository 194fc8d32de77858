package flows

import android.graphics.Color
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.navigator.Decoration
import org.readium.r2.shared.publication.Locator

/**
 * The search hits of [state] as decorations: each locator becomes a yellow highlight whose id is
 * its index ([kind] prefixes the ids).
 */
class StateFlowSource(private val state: StateFlow<List<Locator>>, private val kind: Int) : Flow<List<Decoration>> {
    override suspend fun collect(collector: FlowCollector<List<Decoration>>) {
        state.collect { locators ->
            collector.emit(locators.mapIndexed { index, locator ->
                Decoration("$kind-$index", locator, Decoration.Style.Highlight(Color.YELLOW))
            })
        }
    }
}
