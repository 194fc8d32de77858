package toc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bookmarks.ItemListAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator

/**
 * The table of contents as a bottom sheet, for the links in the "links" argument; a tapped entry
 * is sent as the "fd.h0" result with its "locator", and the sheet closes.
 */
class TableOfContentsSheet : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        @Suppress("DEPRECATION")
        val links = requireArguments().getParcelableArrayList<Link>("links") ?: arrayListOf()
        return RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = ItemListAdapter { link ->
                val target = link as Link
                setFragmentResult("fd.h0", bundleOf("locator" to Locator(href = target.href, type = target.type ?: "", title = target.title)))
                dismiss()
            }.apply { items = ItemListAdapter.flatten(links) }
        }
    }
}
