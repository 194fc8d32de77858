/*
 * Ends a search: clears the results, closes and nulls the iterator so SearchResultsLoader then
 * returns an empty success, cancels pending work and logs the event.
 */
package reader

suspend fun ReaderViewModel.cancelSearch(){

    searchLocators.value = emptyList()
    searchIterator?.close()
    searchIterator = null

   searchCanceller.cancel()

     analyticsTracker.logEvent("Cancel the search within the book")


}
