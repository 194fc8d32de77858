/*
 * Handles the closing of the reader's search view and fragment results that carry a Locator to
 * open. The type given at construction chooses how a result is read: with 1 it is a search hit
 * keyed by SearchFragment's class name, opened through navigatorFragment after the search menu
 * collapses. With any other value it is a "locator" entry, unwrapped through LocatorResult and
 * opened through the navigator.
 */
package reader

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.viewModelScope
import app.result.LocatorResult
import app.search.SearchFragment
import kotlinx.coroutines.launch
import org.readium.r2.shared.publication.Locator

class SearchListener(
    private val fragment: ReaderFragment,
    private val type: Int
) : SearchView.OnCloseListener, FragmentResultListener {

    override fun onClose(): Boolean {
        fragment.searchView.requestFocus()
        fragment.viewModel.run {
            // onClose is not suspending, so the cancellation runs in the view model's scope and
            // may finish after this method returns.
            viewModelScope.launch { cancelSearch() }
        }

        // Clears the query without submitting it.
        fragment.searchView.setQuery("", false)
        val imm = fragment.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Returning true when the keyboard is shown tells SearchView to skip its default close
        // handling.
        return imm?.showSoftInput(fragment.view, InputMethodManager.SHOW_FORCED)!!
    }

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        when (type) {
            1 -> {
                fragment.menuSearch.collapseActionView()
                val locator = result.getParcelable<Locator>(SearchFragment::class.java.name)
                if (locator != null) {
                    fragment.navigatorFragment.go(locator)
                }
            }

            else -> {
                val locator = result.getParcelable<Locator>("locator")
                    ?.let { LocatorResult(it) }
                    ?.locator
                // Navigates unless the result is the current location.
                if (locator != null && locator != fragment.navigator.currentLocator.value)
                    fragment.navigator.go(locator)
            }


        }


    }
}
