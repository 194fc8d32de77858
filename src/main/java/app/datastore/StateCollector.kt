package app.datastore

import app.more.BookmarksViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Receives the subscription state for the More view model ([kind] 2): true while subscribed.
 */
class StateCollector(val viewModel: BookmarksViewModel, val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        viewModel.showMoreItems(value == true)
    }
}
