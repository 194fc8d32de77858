/*
 * Builds a StateFlowSource over the view model's search locators on each call.
 */
package reader

import flows.StateFlowSource

class ReaderFlowFactory(private val viewModel: ReaderViewModel) : () -> StateFlowSource {
    override fun invoke(): StateFlowSource =
        StateFlowSource(viewModel.searchLocators, 2)
}
