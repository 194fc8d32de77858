package flow

import kotlinx.coroutines.flow.FlowCollector
import org.readium.r2.shared.publication.Locator
import reader.ReaderViewModel

/** Saves each reading position the navigator reports as the book's progression. */
class ReaderFlowCollector(private val viewModel: ReaderViewModel) : FlowCollector<Locator> {
    override suspend fun emit(value: Locator) {
        viewModel.saveProgression(value)
    }
}
