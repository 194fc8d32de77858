// Part of the stand-in for Readium kotlin-toolkit 2.x's navigator (no Readium artifact is served):
// what the PDF and image navigators share, a plain page view (not a renderer) showing one position
// of the publication at a time, turned by a horizontal swipe.
package org.readium.r2.navigator.pager

import android.graphics.Bitmap
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.navigator.VisualNavigator
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

/** Shows the page of each position of [publication] (one a PDF page or an image), from [initialLocator] on. */
abstract class PageNavigatorFragment(
    val publication: Publication,
    initialLocator: Locator?
) : Fragment(), VisualNavigator {

    private val pages: List<Locator> = publication.positionsCache.orEmpty()

    private val _currentLocator = MutableStateFlow(initialLocator?.let(::pageOf)?.let(pages::get) ?: pages.firstOrNull() ?: Locator("", ""))
    override val currentLocator: StateFlow<Locator> get() = _currentLocator

    private var imageView: ImageView? = null
    private var labelView: TextView? = null

    /** The picture of the page at [locator], or null when the page shows its label only. */
    protected open fun pageImage(locator: Locator): Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        savedInstanceState?.getParcelable<Locator>(KEY_LOCATOR)?.let { _currentLocator.value = it }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val image = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        val label = TextView(context).apply { gravity = Gravity.CENTER }
        imageView = image
        labelView = label
        val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean = true
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean =
                if (velocityX < 0) goForward() else goBackward()
        })
        return FrameLayout(context).apply {
            addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            addView(label, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
            setOnTouchListener { _, event -> detector.onTouchEvent(event) }
            show()
        }
    }

    override fun onDestroyView() {
        imageView = null
        labelView = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_LOCATOR, _currentLocator.value)
    }

    override fun go(locator: Locator, animated: Boolean): Boolean = moveTo(pageOf(locator))

    override fun goForward(animated: Boolean): Boolean = moveTo(pageOf(_currentLocator.value)?.plus(1))

    override fun goBackward(animated: Boolean): Boolean = moveTo(pageOf(_currentLocator.value)?.minus(1))

    private fun moveTo(index: Int?): Boolean {
        val page = index?.let(pages::getOrNull) ?: return false
        _currentLocator.value = page
        show()
        return true
    }

    /** The index of the page [locator] points at: by its position, else by its resource and progression. */
    private fun pageOf(locator: Locator): Int? {
        locator.locations.position?.let { position ->
            pages.indexOfFirst { it.locations.position == position }.takeIf { it >= 0 }?.let { return it }
        }
        val progression = locator.locations.progression ?: 0.0
        return pages.indexOfLast { it.href == locator.href.substringBefore('#') && (it.locations.progression ?: 0.0) <= progression }
            .takeIf { it >= 0 }
    }

    private fun show() {
        val locator = _currentLocator.value
        imageView?.setImageBitmap(pageImage(locator))
        labelView?.text = "${publication.metadata.title}  ${locator.locations.position ?: 0} / ${pages.size}"
    }

    companion object {
        private const val KEY_LOCATOR = "org.readium.r2.navigator.pager.locator"

        /** A fragment factory creating the navigator of class [type] with [create], other classes as usual. */
        internal fun factory(type: Class<out Fragment>, create: () -> Fragment): FragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className == type.name) create() else super.instantiate(classLoader, className)
        }
    }
}
