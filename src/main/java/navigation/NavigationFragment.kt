/*
 * Builds the table-of-contents page in code as a RecyclerView with a linear layout manager,
 * without a layout resource. The publication is read from the ReaderViewModel scoped to the host
 * activity, so it is the same one the reader shows.
 */
package navigation

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.functions.SwitchingLambda
import bookmarks.ItemListAdapter
import org.koin.android.ext.android.inject
import org.readium.r2.shared.publication.Publication
import reader.ReaderViewModel
import analytics.AnalyticsTracker

/** The outline's table-of-contents page; a tapped entry is sent as the reader's new position. */
class NavigationFragment : Fragment() {

    private val viewModel: ReaderViewModel by activityViewModels()

    val publication: Publication get() = viewModel.publication

    val analytics: Lazy<AnalyticsTracker> = inject()

    override fun onCreateView(inflater: android.view.LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(requireContext())
            val onLink = SwitchingLambda(this@NavigationFragment, 4)
            // Items are whatever ItemListAdapter.flatten returns for the contents, set once at
            // view creation; each tap goes to the SwitchingLambda of kind 4.
            adapter = ItemListAdapter { onLink.invoke(it) }.apply { items = ItemListAdapter.flatten(publication.tableOfContents) }
        }
}
