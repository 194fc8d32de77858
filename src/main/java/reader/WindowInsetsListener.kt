package reader

import android.view.View
import android.view.WindowInsets
import app.ui.WindowUi

/**
 * Kind 0 (decor view): applies and dispatches the insets. Kind 1 (container): pads the container
 * by the insets while the reader is hidden (outline on top), else clears the padding.
 */
class WindowInsetsListener(private val observer: ReaderInsetsObserver, private val kind: Int) : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        if (kind == 0) {
            return view.onApplyWindowInsets(insets)
        }
        if (observer.readerFragment.isHidden) {
            WindowUi.applyInsetsPadding(view, insets, observer.activity)
        } else {
            view.setPadding(0, 0, 0, 0)
        }
        return insets
    }
}
