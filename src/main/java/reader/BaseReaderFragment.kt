/*
 * Base for reader fragments: subclasses supply the view model and navigator, while this class
 * observes view-model state, serves the reader menu, and pauses or resumes reading time along with
 * the fragment.
 */
package reader

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import `in`.ralmerio.mohit.bible.R
import org.readium.r2.navigator.Navigator

abstract class BaseReaderFragment : Fragment() {

    abstract val viewModel: ReaderViewModel

    abstract val navigator: Navigator

    override fun onCreate(savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)

        viewModel.state.observe(this, ReaderStateObserver(this))
    }


    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) =
        menuInflater.inflate(R.menu.menu_reader, menu)

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Rebuilds the activity menu so this fragment's items vanish or reappear at once.
        setMenuVisibility(!hidden)
        requireActivity().invalidateOptionsMenu()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.bookmark -> {
                // Bookmarks the position the navigator reports at the moment of the tap.
                viewModel.addBookmark(
                    navigator.currentLocator.value
                )
            }

            // Ids other than bookmark and toc return false so other handlers can take them.
            R.id.toc -> viewModel.events.send(ReaderViewModel.Event.OpenOutlineRequested)
            else -> return false
        }
        return true
    }


    /**
     * final, so no subclass can skip pausing reading time.
     */
    final override fun onPause() {
        super.onPause()
        viewModel.pauseReadingTime()
    }

    override fun onResume() {
        super.onResume()
        viewModel.resumeReadingTime()
    }


}
