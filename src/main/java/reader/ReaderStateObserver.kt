package reader

import android.widget.Toast
import androidx.lifecycle.Observer

/** Shows the feedback of the reader's last request (a string resource) as a toast. */
class ReaderStateObserver(private val fragment: BaseReaderFragment) : Observer<Int> {
    override fun onChanged(value: Int) {
        val context = fragment.context ?: return
        Toast.makeText(context, value, Toast.LENGTH_SHORT).show()
    }
}
