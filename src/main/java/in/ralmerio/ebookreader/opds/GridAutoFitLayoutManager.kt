package `in`.ralmerio.ebookreader.opds

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * GridLayoutManager that recalculates its span count from the available space
 * whenever the layout width changes.
 */
class GridAutoFitLayoutManager protected constructor() : GridLayoutManager(/* context = */
    null,  /* spanCount = */1 /* Initially set spanCount to 1, will be changed automatically later. */,  /* orientation = */
    RecyclerView.VERTICAL,  /* reverseLayout = */false
) {
    private var shouldRecalculate = false

    // Width the span count was last calculated for.
    private var lastWidth = 0
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        val width = width
        val height = height
        // The span count is worked out again only when the width changes.
        if (width != lastWidth) {
            shouldRecalculate = true
            lastWidth = width
        }
        if (shouldRecalculate) {
            // Uses the length across the scrolling direction: the width minus the side padding for
            // vertical lists, otherwise the height.
            val totalSpace: Int =
                if (orientation == RecyclerView.VERTICAL) width - paddingLeft - paddingRight else height - paddingTop - paddingBottom
            val columnWidth = 0
            // Never fewer than one column; without a column width the span count stays as it is.
            if (columnWidth > 0) spanCount = Math.max(1, totalSpace / columnWidth)
            shouldRecalculate = false
        }
        super.onLayoutChildren(recycler, state)
    }
}
