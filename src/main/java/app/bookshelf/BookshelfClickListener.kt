/*
 * Routes clicks by kind. Kind 0 opens the reading-goal screen and logs the tap, and kind 1 builds
 * an online search URL from the current search query and posts it to exploreUrl. Kind 2 requests
 * all-files access, and any other kind shows the paywall through MainActivity.
 */
package app.bookshelf

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import `in`.ralmerio.ebookreader.MainActivity
import `in`.ralmerio.ebookreader.bookshelf.BookshelfFragment
import `in`.ralmerio.mohit.bible.R

class BookshelfClickListener(val fragment: BookshelfFragment, val kind: Int) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                fragment.findNavController().navigate(
                    R.id.action_navigation_bookshelf_to_goalFragment,
                    null as Bundle?, null as NavOptions?
                )
                fragment.analyticsHelper.logEvent("Tapp Reading Goal from Bookshelf Screen")
            }

            1 -> {
                if (fragment.activity != null) {
                    val viewModel = fragment.viewModel
                    val url =
                        "https://www.gutenberg.org/ebooks/search/?query=${Uri.encode(viewModel.searchQuery)}&submit_search=Go"
                    viewModel.analytics.logEvent("Search Books Online")
                    viewModel.exploreUrl.postValue(url)
                }
            }

            2 -> {
                fragment.requestAllFilesAccess()
            }

            else -> {
                val activity = fragment.requireActivity() as MainActivity
                activity.showPaywall()
            }
        }
    }
}
