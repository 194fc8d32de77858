package app.bookshelf

import androidx.lifecycle.MediatorLiveData

/**
 * Forwards each observed list into a MediatorLiveData<List<*>> with an unchecked cast.
 * The kind (0 all books, 1 imported books) selects nothing.
 */
class ListLiveDataForwarder(
    private val liveData: MediatorLiveData<List<*>>,
    private val kind: Int
) : (Any?) -> Unit {
    /**
     * A null or non-list value throws ClassCastException at this cast.
     */
    override fun invoke(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        liveData.setValue(value as List<Any?>)
    }
}
