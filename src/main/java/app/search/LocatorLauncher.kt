/*
 * Posts a search result's locator as a fragment result when invoked; the view argument is ignored.
 */
package app.search

import android.os.Bundle
import android.view.View
import androidx.fragment.app.setFragmentResult
import org.readium.r2.shared.publication.Locator

class LocatorLauncher(private val host: SearchResultsAdapter, private val locator: Locator) : Function1<View, Unit> {
    override fun invoke(v: View) {
        val titleProvider = host.titleProvider
        val bundle = Bundle()
        // One class-name string serves as both bundle key and request key, so a listener must use
        // both.
        bundle.putParcelable(SearchFragment::class.java.name, locator)
        titleProvider.fragment.setFragmentResult(SearchFragment::class.java.name, bundle)
    }
}
