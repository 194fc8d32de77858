/*
 * Shows paged reader search results in a list alongside a no-result label. onCreateView inflates
 * the layout and checks both required children. onViewCreated then wires the view model's result,
 * state and channel flows to the adapter and helper objects, all tied to the view lifecycle so
 * collection stops with the view. The binding exists only between onCreateView and onDestroyView.
 */
package app.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.fragment.FragmentSource
import app.internal.TaggedValueHolder
import app.ui.SearchItemDecoration
import `in`.ralmerio.mohit.bible.R
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.readium.r2.shared.publication.Locator
import reader.ReaderResult
import reader.ReaderViewModel

class SearchFragment : Fragment() {
    /**
     * Created on first access, from the store FragmentSource supplies plus the activity's default
     * extras and factory.
     */
    val viewModel: ReaderViewModel by createViewModelLazy(
        ReaderViewModel::class,
        FragmentSource(this, 11) as () -> ViewModelStore,
        RequireActivityCreationExtras(this),
        RequireActivityViewModelFactory(this)
    )
    /**
     * Null outside the view's lifetime, so the non-null assertion in onViewCreated relies on
     * onCreateView having succeeded.
     */
    @JvmField var binding: TaggedValueHolder? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_search, container, false)
        // Records which required child is being checked so the error names it; switches to the
        // list once the label is found.
        var missingId = R.id.noResultLabel
        val noResultLabel = ViewBindings.findChildViewById<TextView>(view, R.id.noResultLabel)
        if (noResultLabel != null) {
            val layout = view as ConstraintLayout
            val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.search_recyclerView)
            if (recyclerView != null) {
                binding = TaggedValueHolder(layout, noResultLabel, layout, recyclerView, 18)
                return layout
            }
            missingId = R.id.search_recyclerView
        }
        val resourceName = view.resources.getResourceName(missingId)
        // A missing required view fails inflation at once, naming its resource.
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the old views, since the fragment can outlive its view.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val scope = viewLifecycleOwner.lifecycleScope
        val titleProvider = LocatorTitleProvider(this)
        val diffCallback = LocatorDiffCallback()
        val adapter = SearchResultsAdapter(diffCallback)
        adapter.titleProvider = titleProvider
        // Collecting on the view lifecycle scope means a recreated view starts fresh collectors
        // instead of stacking them.
        viewModel.searchResults.onEach(PagingDataCollector(adapter)).launchIn(scope)
        val searchState = viewModel.searchState
        searchState.onEach(SearchEmptyStateUpdater(this, null) as suspend (List<Locator>) -> Unit).launchIn(scope)
        viewModel.channel.collectIn(viewLifecycleOwner, ScrollToTopCollector(this, null) as suspend (ReaderResult) -> Unit)
        val recyclerView = binding!!.fourthSlot as RecyclerView
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
        val context = recyclerView.context
        val decorationTitleProvider = LocatorTitleProvider(this)
        recyclerView.addItemDecoration(SearchItemDecoration(context, decorationTitleProvider))
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))
    }
}
