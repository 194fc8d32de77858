package reader

import androidx.core.view.ViewCompat
import android.graphics.Color
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import `in`.ralmerio.ebookreader.model.Highlight
import `in`.ralmerio.mohit.bible.R
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

/** Shows the popup of the highlight [id] tapped at [rect]: colours, note, delete. */
class HighlightActions(
    private val fragment: ReaderFragment,
    private val id: Long?,
    private val rect: RectF,
    private val style: Highlight.Style,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        id?.let { fragment.viewModel.popupState.value = it }
        showPopup(fragment, id, rect, style)
    }

    companion object {
        /** Tint of a highlight made without choosing a colour (a note). */
        @JvmField
        val DEFAULT_TINT = Color.rgb(249, 239, 125)

        private val SWATCHES = mapOf(
            R.id.swatch_red to Color.rgb(247, 124, 124),
            R.id.swatch_green to Color.rgb(173, 247, 123),
            R.id.swatch_blue to Color.rgb(124, 198, 247),
            R.id.swatch_yellow to DEFAULT_TINT,
            R.id.swatch_purple to Color.rgb(182, 153, 255)
        )

        /** Shows the popup near [rect]; with a null [id] it applies to the current selection. */
        fun showPopup(fragment: ReaderFragment, id: Long?, rect: RectF?, style: Highlight.Style) {
            val view = fragment.layoutInflater.inflate(R.layout.popup_highlight, null)
            val popup = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            popup.setOnDismissListener(PopupDismissListener(fragment))
            for (swatch in SWATCHES.keys) {
                ViewCompat.requireViewById<View>(view, swatch).setOnClickListener(HighlightStyleClickListener(fragment, id, style, 0))
            }
            val annotate = ViewCompat.requireViewById<View>(view, R.id.annotation_button)
            val delete = ViewCompat.requireViewById<View>(view, R.id.delete_button)
            annotate.setOnClickListener(PopupActionClickListener(fragment, id))
            delete.setOnClickListener(PopupActionClickListener(id, fragment))
            // A new highlight has nothing to delete or annotate yet.
            annotate.visibility = if (id == null) View.GONE else View.VISIBLE
            delete.visibility = if (id == null) View.GONE else View.VISIBLE
            fragment.popupWindow?.dismiss()
            fragment.popupWindow = popup
            val top = rect?.top?.toInt() ?: 0
            popup.showAtLocation(fragment.requireView(), Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, top)
        }

        /** A swatch was tapped: applies its colour to the highlight [id] (or a new one). */
        @JvmStatic
        fun changeHighlightColor(fragment: ReaderFragment, id: Long?, style: Highlight.Style, view: View) {
            val tint = SWATCHES[view.id] ?: DEFAULT_TINT
            fragment.viewLifecycleOwner.lifecycleScope.launch {
                fragment.createHighlight(id, style, tint)
            }
        }
    }
}
