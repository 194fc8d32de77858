// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.navigator.pdf.PdfNavigatorFragment (no Readium artifact is served):
// a page view telling which page of the PDF is current (a PDF renderer is not rebuilt).
package org.readium.r2.navigator.pdf

import androidx.fragment.app.FragmentFactory
import org.readium.r2.navigator.pager.PageNavigatorFragment
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

/** Moves through the pages of a PDF [publication]. Create it through [createFactory]. */
class PdfNavigatorFragment internal constructor(publication: Publication, initialLocator: Locator?) :
    PageNavigatorFragment(publication, initialLocator) {

    companion object {
        /** A fragment factory creating this navigator for [publication], starting at [initialLocator] (or the first page). */
        fun createFactory(publication: Publication, initialLocator: Locator?): FragmentFactory =
            factory(PdfNavigatorFragment::class.java) { PdfNavigatorFragment(publication, initialLocator) }
    }
}
