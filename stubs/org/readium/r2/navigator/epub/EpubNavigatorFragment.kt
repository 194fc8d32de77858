// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.navigator.epub.EpubNavigatorFragment (no Readium artifact is served):
// a plain renderer showing the text of one reading-order resource at a time in a scrolling, selectable TextView.
package org.readium.r2.navigator.epub

import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import android.text.Selection as TextSelection
import android.text.Spannable
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.ActionMode
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.lifecycleScope
import java.net.URL
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.readium.r2.navigator.DecorableNavigator
import org.readium.r2.navigator.Decoration
import org.readium.r2.navigator.SelectableNavigator
import org.readium.r2.navigator.Selection
import org.readium.r2.navigator.VisualNavigator
import org.readium.r2.navigator.pager.PageNavigatorFragment
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.ResourceText
import org.readium.r2.shared.publication.services.positions

/**
 * Shows [publication] one reading-order resource at a time. Resources are read from the local
 * server at [baseUrl] when given, else from the publication itself. Create it through
 * [createFactory] set as the host's `childFragmentManager.fragmentFactory`.
 */
class EpubNavigatorFragment internal constructor(
    val publication: Publication,
    private val baseUrl: String?,
    private val initialLocator: Locator?,
    private val listener: Listener?,
    private val config: Configuration
) : Fragment(), VisualNavigator, SelectableNavigator, DecorableNavigator {

    /** Receives the taps no decoration took. */
    interface Listener : VisualNavigator.Listener

    /** [selectionActionModeCallback] builds the menu shown for a text selection. */
    class Configuration(val selectionActionModeCallback: ActionMode.Callback?)

    private val readingOrder: List<Link> get() = publication.readingOrder

    private val _currentLocator = MutableStateFlow(
        initialLocator ?: readingOrder.firstOrNull()?.let { publication.locatorFromLink(it) } ?: Locator("", "")
    )
    override val currentLocator: StateFlow<Locator> get() = _currentLocator

    private var scrollView: ScrollView? = null
    private var textView: TextView? = null

    /** Index in the reading order of the shown (or requested) resource. */
    private var resourceIndex = 0
    /** Index of the resource whose text is in [text]; -1 before the first load. */
    private var loadedIndex = -1
    private var markup = ""
    private var text = ""
    /** Character offset to bring to the top once the text is laid out. */
    private var pendingOffset = 0
    private var pendingEnd = false
    private var loadJob: Job? = null
    private var positions: List<Locator> = emptyList()

    private val decorations = LinkedHashMap<String, List<Decoration>>()
    private val decorationListeners = LinkedHashMap<String, MutableList<DecorableNavigator.Listener>>()
    private class Shown(val range: IntRange, val decoration: Decoration, val group: String)
    private var shown: List<Shown> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        savedInstanceState?.getParcelable<Locator>(KEY_LOCATOR)?.let { _currentLocator.value = it }
        val start = _currentLocator.value
        resourceIndex = max(0, indexOf(start.href))
        pendingOffset = -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val density = context.resources.displayMetrics.density
        // The resource is shown as plain extracted text in a scrolling, selectable TextView, with
        // no HTML layout, CSS styling or images. Readium's EpubNavigatorFragment instead renders
        // each reading-order resource as HTML in a WebView.
        val text = TextView(context).apply {
            val padding = (16 * density).toInt()
            setPadding(padding, padding, padding, padding)
            setTextIsSelectable(true)
            textSize = 18f
            setLineSpacing(0f, 1.3f)
            customSelectionActionModeCallback = config.selectionActionModeCallback?.let { KeptSelectionCallback(it) }
        }
        val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean = handleTap(e.x, e.y)
        })
        text.setOnTouchListener { _, event ->
            detector.onTouchEvent(event)
            false
        }
        val scroll = ScrollView(context).apply {
            addView(text, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            setOnScrollChangeListener { _, _, _, _, _ -> if (loadedIndex == resourceIndex) updateLocator(visibleOffset()) }
        }
        textView = text
        scrollView = scroll
        userStyle?.invoke(text)
        return FrameLayout(context).apply {
            addView(scroll, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    private var userStyle: ((TextView) -> Unit)? = null

    /** Applies the reader's user settings (font, spacing, colours) to the shown text, now and on each new view. */
    fun applyUserSettings(style: (TextView) -> Unit) {
        userStyle = style
        textView?.let(style)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            positions = publication.positions()
            if (loadedIndex == resourceIndex) updateLocator(visibleOffset())
        }
        loadedIndex = -1
        load(_currentLocator.value)
    }

    override fun onDestroyView() {
        loadJob = null
        textView = null
        scrollView = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_LOCATOR, _currentLocator.value)
    }

    // Navigator

    override fun go(locator: Locator, animated: Boolean): Boolean {
        val index = indexOf(locator.href)
        if (index < 0) return false
        resourceIndex = index
        pendingEnd = false
        if (loadedIndex == index) {
            pendingOffset = offsetOf(locator)
            updateLocator(pendingOffset)
            scrollToPending()
        } else {
            _currentLocator.value = locator
            pendingOffset = -1
            load(locator)
        }
        return true
    }

    override fun goForward(animated: Boolean): Boolean {
        val scroll = scrollView
        val child = scroll?.getChildAt(0)
        if (scroll != null && child != null && loadedIndex == resourceIndex && scroll.height > 0 &&
            scroll.scrollY + scroll.height < child.height
        ) {
            scroll.scrollTo(0, minOf(scroll.scrollY + pageHeight(scroll), child.height - scroll.height))
            return true
        }
        if (resourceIndex + 1 >= readingOrder.size) return false
        return go(startOf(resourceIndex + 1), animated)
    }

    override fun goBackward(animated: Boolean): Boolean {
        val scroll = scrollView
        if (scroll != null && loadedIndex == resourceIndex && scroll.scrollY > 0) {
            scroll.scrollTo(0, max(0, scroll.scrollY - pageHeight(scroll)))
            return true
        }
        if (resourceIndex <= 0) return false
        val moved = go(startOf(resourceIndex - 1).copy(locations = Locator.Locations(progression = 1.0)), animated)
        // Show the end of the previous resource once it is loaded.
        if (moved && loadedIndex != resourceIndex) pendingEnd = true
        return moved
    }

    // SelectableNavigator

    override suspend fun currentSelection(): Selection? {
        val view = textView ?: return null
        // The selection outlives its action mode (the text view collapses it when the mode ends).
        val kept = keptSelection?.takeIf { view.selectionEnd <= view.selectionStart }
        val start = kept?.first ?: view.selectionStart
        val end = kept?.let { it.last + 1 } ?: view.selectionEnd
        if (start < 0 || end <= start || loadedIndex != resourceIndex) return null
        val locator = locatorAt(start).copy(
            text = Locator.Text(
                before = text.substring(max(0, start - CONTEXT_LENGTH), start),
                highlight = text.substring(start, end),
                after = text.substring(end, minOf(text.length, end + CONTEXT_LENGTH))
            )
        )
        return Selection(locator, rectOf(start until end))
    }

    override fun clearSelection() {
        keptSelection = null
        val spannable = textView?.text as? Spannable ?: return
        TextSelection.removeSelection(spannable)
    }

    // DecorableNavigator

    override suspend fun applyDecorations(decorations: List<Decoration>, group: String) {
        this.decorations[group] = decorations.toList()
        showDecorations()
    }

    override fun addDecorationListener(group: String, listener: DecorableNavigator.Listener) {
        decorationListeners.getOrPut(group) { mutableListOf() }.add(listener)
    }

    // Rendering

    private fun load(target: Locator) {
        val index = resourceIndex
        val link = readingOrder.getOrNull(index) ?: return
        if (textView == null) return
        loadJob?.cancel()
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            val bytes = withContext(Dispatchers.IO) { read(link) }
            if (resourceIndex != index || textView == null) return@launch
            markup = bytes?.let { String(it, Charsets.UTF_8) } ?: ""
            text = bytes?.let { ResourceText.fromBytes(link, it) } ?: ""
            loadedIndex = index
            textView?.setText(text, TextView.BufferType.SPANNABLE)
            showDecorations()
            pendingOffset = if (pendingEnd) text.length else offsetOf(target)
            updateLocator(pendingOffset)
            scrollToPending()
        }
    }

    /** The resource bytes from the local server, else from the publication. */
    private fun read(link: Link): ByteArray? {
        if (baseUrl != null) {
            try {
                return URL(baseUrl.trimEnd('/') + link.href).openStream().use { it.readBytes() }
            } catch (e: Exception) {
                // Fall back to the publication's own resources.
            }
        }
        return publication.get(link.href)
    }

    private fun scrollToPending() {
        val view = textView ?: return
        val offset = pendingOffset.coerceIn(0, text.length)
        view.post {
            val layout = view.layout ?: return@post
            val scroll = scrollView ?: return@post
            val y = if (pendingEnd) max(0, view.height - scroll.height)
            else layout.getLineTop(layout.getLineForOffset(offset)) + view.paddingTop
            pendingEnd = false
            scroll.scrollTo(0, y)
        }
    }

    private fun showDecorations() {
        val spannable = textView?.text as? Spannable ?: return
        spannable.getSpans(0, spannable.length, Mark::class.java).forEach { spannable.removeSpan(it) }
        if (loadedIndex != resourceIndex) return
        val href = readingOrder[resourceIndex].href
        val marks = ArrayList<Shown>()
        for ((group, list) in decorations) {
            for (decoration in list) {
                if (decoration.locator.href.substringBefore('#') != href) continue
                val style = decoration.style
                val whole = rangeOf(decoration.locator) ?: continue
                // Other marks (such as a note's) take the last character of the range, so a tap on
                // the rest of the text reaches the highlight under them.
                val range = if (style is Decoration.Style.Highlight || style is Decoration.Style.Underline) whole else whole.last..whole.last
                val start = range.first
                val end = range.last + 1
                when (style) {
                    is Decoration.Style.Highlight -> spannable.setSpan(HighlightMark(translucent(style.tint)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    is Decoration.Style.Underline -> {
                        spannable.setSpan(UnderlineMark(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        spannable.setSpan(TintMark(style.tint), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    else -> spannable.setSpan(UnderlineMark(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                marks.add(Shown(range, decoration, group))
            }
        }
        shown = marks
    }

    /** A tap at (x, y) in the text view: a decoration's listeners first, then [listener]. */
    private fun handleTap(x: Float, y: Float): Boolean {
        val view = textView ?: return false
        val scroll = scrollView
        val point = PointF(x, y - (scroll?.scrollY ?: 0))
        if (view.layout != null) {
            val offset = view.getOffsetForPosition(x, y)
            for (mark in shown.asReversed()) {
                if (offset !in mark.range) continue
                val event = DecorableNavigator.OnActivatedEvent(mark.decoration, rectOf(mark.range))
                if (decorationListeners[mark.group].orEmpty().toList().any { it.onDecorationActivated(event) }) return true
            }
        }
        return listener?.onTap(point) ?: false
    }

    // Locations

    private fun indexOf(href: String): Int {
        val path = href.substringBefore('#')
        return readingOrder.indexOfFirst { it.href == path }
    }

    private fun startOf(index: Int): Locator {
        val link = readingOrder[index]
        return Locator(link.href, link.type ?: "", link.title, Locator.Locations(progression = 0.0))
    }

    /** The text offset [locator] points at in the loaded resource. */
    private fun offsetOf(locator: Locator): Int {
        rangeOf(locator)?.let { return it.first }
        locator.locations.progression?.let { return (it * text.length).toInt().coerceIn(0, text.length) }
        locator.locations.fragments.firstOrNull()?.let { fragment ->
            val at = Regex("\\bid\\s*=\\s*[\"']" + Regex.escape(fragment) + "[\"']").find(markup)?.range?.first
            if (at != null) {
                val tagStart = markup.lastIndexOf('<', at).coerceAtLeast(0)
                return ResourceText.extract(markup.substring(0, tagStart) + "<span>x").length.minus(1).coerceIn(0, text.length)
            }
        }
        return 0
    }

    /** Where the locator's highlighted text is in the loaded resource (using the text before it to tell repeats apart). */
    private fun rangeOf(locator: Locator): IntRange? {
        val highlight = locator.text.highlight?.takeIf { it.isNotEmpty() } ?: return null
        val before = locator.text.before.orEmpty()
        var start = if (before.isNotEmpty()) text.indexOf(before + highlight).let { if (it >= 0) it + before.length else -1 } else -1
        if (start < 0) {
            val hint = locator.locations.progression?.let { (it * text.length).toInt() } ?: 0
            val occurrences = Regex(Regex.escape(highlight)).findAll(text).map { it.range.first }.toList()
            start = occurrences.minByOrNull { kotlin.math.abs(it - hint) } ?: return null
        }
        return start until start + highlight.length
    }

    /** The first character shown at the top of the view. */
    private fun visibleOffset(): Int {
        val view = textView ?: return pendingOffset.coerceAtLeast(0)
        val layout = view.layout ?: return pendingOffset.coerceAtLeast(0)
        val scroll = scrollView ?: return pendingOffset.coerceAtLeast(0)
        if (scroll.height <= 0) return pendingOffset.coerceAtLeast(0)
        val line = layout.getLineForVertical(max(0, scroll.scrollY - view.paddingTop))
        return layout.getLineStart(line)
    }

    private fun updateLocator(offset: Int) {
        if (loadedIndex != resourceIndex) return
        _currentLocator.value = locatorAt(offset)
    }

    private fun locatorAt(offset: Int): Locator {
        val link = readingOrder[resourceIndex]
        val progression = if (text.isEmpty()) 0.0 else (offset.toDouble() / text.length).coerceIn(0.0, 1.0)
        val position = positions.lastOrNull { it.href == link.href && (it.locations.progression ?: 0.0) <= progression }
            ?: positions.firstOrNull { it.href == link.href }
        val totalProgression = if (positions.isNotEmpty() && position != null) {
            val resourcePositions = positions.count { it.href == link.href }
            (position.locations.totalProgression ?: 0.0) +
                (progression - (position.locations.progression ?: 0.0)) * resourcePositions / positions.size
        } else {
            (resourceIndex + progression) / max(1, readingOrder.size)
        }
        val start = offset.coerceIn(0, text.length)
        return Locator(
            href = link.href,
            type = link.type ?: "",
            title = link.title,
            locations = Locator.Locations(
                progression = progression,
                position = position?.locations?.position,
                totalProgression = totalProgression.coerceIn(0.0, 1.0)
            ),
            text = Locator.Text(highlight = text.substring(start, minOf(text.length, start + CONTEXT_LENGTH)).takeIf { it.isNotEmpty() })
        )
    }

    /** The frame of [range] on screen, relative to this fragment's view; null before layout. */
    private fun rectOf(range: IntRange): RectF? {
        val view = textView ?: return null
        val layout = view.layout ?: return null
        val firstLine = layout.getLineForOffset(range.first)
        val lastLine = layout.getLineForOffset(range.last + 1)
        val scrollY = scrollView?.scrollY ?: 0
        val left = if (firstLine == lastLine) layout.getPrimaryHorizontal(range.first) else layout.getLineLeft(firstLine)
        val right = if (firstLine == lastLine) layout.getPrimaryHorizontal(range.last + 1) else layout.getLineRight(lastLine)
        return RectF(
            left + view.paddingLeft,
            (layout.getLineTop(firstLine) + view.paddingTop - scrollY).toFloat(),
            right + view.paddingLeft,
            (layout.getLineBottom(lastLine) + view.paddingTop - scrollY).toFloat()
        )
    }

    private fun pageHeight(scroll: ScrollView): Int = max(1, scroll.height - (textView?.lineHeight ?: 0))

    private fun translucent(color: Int): Int =
        if (Color.alpha(color) == 0xFF) Color.argb(0x66, Color.red(color), Color.green(color), Color.blue(color)) else color

    private var keptSelection: IntRange? = null

    /** Remembers the selected range when the selection's action mode ends. */
    private inner class KeptSelectionCallback(private val callback: ActionMode.Callback) : ActionMode.Callback by callback {
        override fun onDestroyActionMode(mode: ActionMode) {
            val view = textView
            if (view != null && view.selectionEnd > view.selectionStart) {
                keptSelection = view.selectionStart until view.selectionEnd
            }
            callback.onDestroyActionMode(mode)
        }
    }

    private interface Mark
    private class HighlightMark(color: Int) : BackgroundColorSpan(color), Mark
    private class UnderlineMark : UnderlineSpan(), Mark
    private class TintMark(color: Int) : ForegroundColorSpan(color), Mark

    companion object {
        private const val KEY_LOCATOR = "org.readium.r2.navigator.epub.locator"
        private const val CONTEXT_LENGTH = 50

        /**
         * A fragment factory creating this navigator for [publication], starting at
         * [initialLocator] (or the first resource).
         */
        fun createFactory(
            publication: Publication,
            baseUrl: String?,
            initialLocator: Locator?,
            listener: Listener?,
            config: Configuration
        ): FragmentFactory = PageNavigatorFragment.factory(EpubNavigatorFragment::class.java) {
            EpubNavigatorFragment(publication, baseUrl, initialLocator, listener, config)
        }
    }
}
