package app.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import `in`.ralmerio.ebookreader.explore.ExploreBooksFragment
import `in`.ralmerio.mohit.bible.R

/**
 * Why the Explore page could not be loaded, with the icon, title and message the error screen
 * shows for it.
 */
enum class ErrorKind(
    @DrawableRes val iconRes: Int,
    @StringRes val titleText: Int,
    @StringRes val messageText: Int,
) : ExploreError {
    NO_INTERNET_CONNECTION(
        R.drawable.ic_no_internet,
        R.string.error_no_internet_title,
        R.string.error_no_internet_message,
    ),
    GENERIC_ERROR(
        R.drawable.ic_generic_error,
        R.string.error_generic_title,
        R.string.error_generic_message,
    );

    /**
     * Hides the error screen and loads the Explore page again.
     */
    fun retry(fragment: ExploreBooksFragment) {
        fragment.hideError()
        fragment.loadExplorePage()
        fragment.webView.loadUrl(fragment.viewModel.exploreUrl())
        fragment.viewModel.analytics.logEvent("Error action button clicked on Explore page for error: $name")
    }
}
