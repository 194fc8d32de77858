/*
 * Gives the PDF and image readers one host. A subclass passes the navigator class and a factory
 * maker; onCreate installs the factory, onCreateView adds the navigator under a tag, and
 * onViewCreated reports the navigator's locator to the view model.
 */
package reader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commitNow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import `in`.ralmerio.mohit.bible.R
import `in`.ralmerio.mohit.bible.databinding.FragmentReaderBinding
import kotlinx.coroutines.launch
import org.readium.r2.navigator.Navigator
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

/**
 * Hosts a page navigator of the open book (a PDF's or a comic book's): the navigator of class
 * [navigatorClass], made by the factory [createFactory] gives for the publication and its start.
 */
abstract class PageReaderFragment(
    private val navigatorClass: Class<out Fragment>,
    private val createFactory: (Publication, Locator?) -> FragmentFactory
) : BaseReaderFragment() {

    override val viewModel: ReaderViewModel by activityViewModels()

    /**
     * Looked up by tag on every read; before onCreateView adds the navigator the lookup is null
     * and the cast throws.
     */
    override val navigator: Navigator get() = childFragmentManager.findFragmentByTag(NAVIGATOR_TAG) as Navigator

    override fun onCreate(savedInstanceState: Bundle?) {
        val readerData = viewModel.readerData
        // Must come before super.onCreate, which restores saved child fragments; they are then
        // built by this factory with the publication and start location.
        childFragmentManager.fragmentFactory = createFactory(readerData.publication, readerData.initialLocation)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentReaderBinding.inflate(inflater, container, false)
        // A navigator restored with the fragment stays.
        if (childFragmentManager.findFragmentByTag(NAVIGATOR_TAG) == null) {
            // commitNow adds the navigator synchronously, so it can be found when onViewCreated
            // reads navigator.
            childFragmentManager.commitNow { add(R.id.navigator_container, navigatorClass, Bundle(), NAVIGATOR_TAG) }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Collection runs only while the view is at least STARTED, and restarts each time
                // the view returns there.
                navigator.currentLocator.collect(flow.ReaderFlowCollector(viewModel))
            }
        }
    }

    private companion object {
        const val NAVIGATOR_TAG = "navigator"
    }
}
