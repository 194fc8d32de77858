/*
 * Suspends while passing each subscription state value to a StateCollector with code 2.
 */
package app.more

import app.datastore.StateCollector

suspend fun collectMoreFlow(viewModel: MoreViewModel) {
  viewModel.subscription.stateFlow.collect(StateCollector(viewModel, 2))
}
