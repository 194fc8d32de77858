/*
 * Stores a highlight for the view model's bookId in bookRepository, then logs an analytics event.
 */
package reader

import `in`.ralmerio.ebookreader.model.Highlight
import org.readium.r2.shared.publication.Locator

suspend fun ReaderViewModel.addHighlight( style : Highlight.Style, color : Int,

                                          locator: Locator, text :String
){
bookRepository.addHighlight(

    bookId = bookId,
    style  = style,
    color = color,
    locator = locator,
    text = text
)

// Reached only if the repository call returns without throwing.
analyticsTracker.logEvent("Add Highlight")

}
