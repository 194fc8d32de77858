package app.common

import androidx.lifecycle.Observer

/**
 * Adapts a function to a LiveData [Observer]: each changed value is handed to [fn]. The kind
 * (0 or 4 at the call sites) selects nothing.
 */
class ObserverWrapper<T>(kind: Int, private val fn: (T) -> Unit) : Observer<T> {
    override fun onChanged(value: T) {
        fn(value)
    }
}
