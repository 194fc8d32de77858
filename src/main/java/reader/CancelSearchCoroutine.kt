package reader

suspend fun ReaderViewModel.cancelSearch(){

    // Clears the shown results, then closes and drops the iterator so the loader stops fetching.
    searchLocators.value = emptyList()
    searchIterator?.close()
    searchIterator = null

   searchResults.clear()

     analyticsTracker.logEvent("Cancel the search within the book")


}
