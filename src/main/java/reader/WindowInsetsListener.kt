package reader

import android.view.View
import android.view.WindowInsets
import androidx.core.view.WindowInsetsCompat

/**
 * Kind 0 (decor view): applies and dispatches the insets. Kind 1 (container): pads the container
 * by the system bars (and the action bar) while the reader is hidden (outline on top), else
 * clears the padding.
 */
class WindowInsetsListener(private val observer: ReaderInsetsObserver, private val kind: Int) : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        if (kind == 0) {
            return view.onApplyWindowInsets(insets)
        }
        if (observer.readerFragment.isHidden) {
            val bars = WindowInsetsCompat.toWindowInsetsCompat(insets, view).getInsets(WindowInsetsCompat.Type.systemBars())
            val actionBarHeight = observer.activity.supportActionBar?.height ?: 0
            view.setPadding(bars.left, bars.top + actionBarHeight, bars.right, bars.bottom)
        } else {
            view.setPadding(0, 0, 0, 0)
        }
        return insets
    }
}
