/*
 * Reserves room above each result that starts a chapter in getItemOffsets, then paints the header
 * into that room in onDrawOver. Both go through measure, which reuses one inflated header view: it
 * sets the title, measures the view to the RecyclerView's width and lays it out at the origin.
 * Because the view is shared, each call overwrites the previous title, so the header must be drawn
 * before measure runs again.
 */
package app.ui

import androidx.core.view.ViewCompat
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.search.LocatorTitleProvider
import `in`.ralmerio.mohit.bible.R

/** Draws a chapter header (item_search_section_header) above each result that starts a chapter. */
class SearchItemDecoration(context: Context, private val titles: LocatorTitleProvider) : RecyclerView.ItemDecoration() {
    /**
     * Inflated with no parent, so it has no layout params until measure supplies them.
     */
    private val header: View = LayoutInflater.from(context).inflate(R.layout.item_search_section_header, null)
    private val title: TextView = ViewCompat.requireViewById(header, R.id.section_title)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && titles.isNewChapter(position)) {
            // The top offset is the header's measured height for that title, which is the gap
            // onDrawOver later fills.
            outRect.top = measure(parent, titles.getTitleAt(position)).measuredHeight
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || !titles.isNewChapter(position)) continue
            val view = measure(parent, titles.getTitleAt(position))
            canvas.save()
            // Moves the canvas so the header's bottom meets the child's top, inside the gap left
            // by the offset; a child top of 200 and a header height of 48 draw the header from y
            // 152.
            canvas.translate(0f, (child.top - view.measuredHeight).toFloat())
            view.draw(canvas)
            canvas.restore()
        }
    }

    private fun measure(parent: RecyclerView, text: String): View {
        title.text = text
        val width = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        header.layoutParams = header.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        header.measure(width, height)
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
        return header
    }
}
