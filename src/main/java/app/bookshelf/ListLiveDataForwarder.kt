package app.bookshelf

import androidx.lifecycle.MediatorLiveData

/**
 * Forwards each observed list into a MediatorLiveData<List<*>> with an unchecked cast.
 */
class ListLiveDataForwarder(
    private val liveData: MediatorLiveData<List<*>>
) : (Any?) -> Unit {
    /**
     * A null or non-list value throws ClassCastException at this cast.
     */
    override fun invoke(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        liveData.l(value as List<Any?>)
    }
}
