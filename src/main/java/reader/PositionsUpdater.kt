/*
 * Saves a reading locator under the book title, along with the publication's total position count.
 */
package reader

import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.services.positions

class PositionsUpdater(private val viewModel: ReaderViewModel, private val locator: Locator) {
    suspend fun run() {
        viewModel.repository.saveProgression(locator, viewModel.title, viewModel.publication.positions().size)
    }
}
