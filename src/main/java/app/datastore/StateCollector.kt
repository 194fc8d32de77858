package app.datastore

import app.more.MoreViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Receives the subscription state for the More view model ([kind] 2): true while subscribed.
 */
class StateCollector(val viewModel: MoreViewModel, val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        viewModel.showMoreItems(value == true)
    }
}
