/*
 * Shows a tabbed outline of the open book. NavigationFragment is the contents page, placed in a
 * container built in code, and the tab listener switches between that container and one
 * RecyclerView that shows the bookmarks or highlights adapter. Both lists are refilled from the
 * shared view model's repository flows while the view is started, and a tapped entry's stored JSON
 * is turned into a Locator and sent to the parent.
 */
package outline

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commitNow
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.CallbackDispatcher
import bookmarks.BookmarkListAdapter
import bookmarks.HighlightListAdapter
import com.google.android.material.tabs.TabLayout
import `in`.ralmerio.mohit.bible.R
import kotlinx.coroutines.launch
import navigation.NavigationFragment
import org.json.JSONObject
import org.readium.r2.shared.publication.Locator
import reader.ReaderViewModel

/**
 * The book's outline over the reader: table of contents, bookmarks and highlights tabs. A chosen
 * entry is sent as the "fd.h0" fragment result with its "locator".
 */
class OutlineFragment : ResultRelayFragment() {

    /**
     * Scoped to the activity, so bookId and repository are those of the reader that opened this
     * outline.
     */
    private val viewModel: ReaderViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The contents page sends its result to this fragment, which passes it on.
        childFragmentManager.setFragmentResultListener(RESULT_KEY, this, CallbackDispatcher(this, 10))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_outline, container, false) as LinearLayout
        val contents = FrameLayout(requireContext()).apply { id = R.id.navigator_container }
        view.addView(contents, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        // Adds the contents page only when none is there, so a page restored after recreation is
        // not doubled; commitNow places it before the view is returned.
        if (childFragmentManager.findFragmentById(R.id.navigator_container) == null) {
            childFragmentManager.commitNow { add(R.id.navigator_container, NavigationFragment::class.java, Bundle()) }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tabs = ViewCompat.requireViewById<TabLayout>(view, R.id.outline_tabs)
        val list = ViewCompat.requireViewById<RecyclerView>(view, R.id.outline_list)
        val contents = ViewCompat.requireViewById<View>(view, R.id.navigator_container)
        list.layoutManager = LinearLayoutManager(requireContext())
        val bookmarks = BookmarkListAdapter { sendLocator(it.locator) }
        val highlights = HighlightListAdapter { sendLocator(it.locator) }

        // The tab order fixes the positions that show() relies on: 0 is contents, 1 is bookmarks,
        // 2 is highlights.
        listOf(R.string.contents, R.string.bookmarks, R.string.highlights).forEach { tabs.addTab(tabs.newTab().setText(it)) }
        // The tabs are added before this listener, so no selection event shows the first page;
        // show(0) is called once, after registering, to set the starting state.
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = show(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}

            fun show(position: Int) {
                contents.visibility = if (position == 0) View.VISIBLE else View.GONE
                list.visibility = if (position == 0) View.GONE else View.VISIBLE
                // Any position but 1 picks the highlights adapter, including 0, where the list is
                // hidden anyway; position 2 shows highlights.
                list.adapter = if (position == 1) bookmarks else highlights
            }
        }.also { it.show(0) })

        // Each list's items are replaced on every emission; collection stops when the view drops
        // below STARTED and restarts when it returns.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.repository.bookmarks(viewModel.bookId).collect { bookmarks.items = it } }
                launch { viewModel.repository.highlights(viewModel.bookId).collect { highlights.items = it } }
            }
        }
    }

    /**
     * Malformed JSON makes the JSONObject constructor throw, and a JSON that fromJSON cannot read
     * yields null, in which case nothing is sent.
     */
    private fun sendLocator(json: String) {
        val locator = Locator.fromJSON(JSONObject(json)) ?: return
        setFragmentResult(RESULT_KEY, bundleOf("locator" to locator))
    }

    companion object {
        /** The request key the reader activity listens to. */
        const val RESULT_KEY = "fd.h0"
    }
}
