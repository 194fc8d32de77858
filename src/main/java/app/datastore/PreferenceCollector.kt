package app.datastore

import androidx.datastore.preferences.core.Preferences

import kotlin.jvm.internal.Ref.IntRef
import kotlin.jvm.internal.Ref.BooleanRef

import kotlin.collections.IndexedValue

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand

/**
 * Shared flow collector: [kind] selects how an incoming value is handled before it
 * reaches [downstream]; [source] holds the state or action that handler needs.
 */
class PreferenceCollector(
    @JvmField val downstream: FlowCollector<Any?>,
    @JvmField val source: Any?,
    @JvmField val kind: Int
) : FlowCollector<Any?> {

    /**
     * This constructor uses kind 3, so every emitted value is routed to emitInitial.
     */
    constructor(source: BooleanRef, downstream: FlowCollector<Any?>) : this(downstream, source, 3)

    // Sends START once, the first time a positive count arrives.
    suspend fun emitInitial(subscriptionCount: Int) {
        // Zero or negative counts send nothing. The flag of source makes START go out at most once.
        if (subscriptionCount > 0) {
            val started = source as BooleanRef
            if (!started.element) {
                started.element = true
                downstream.emit(SharingCommand.START)
            }
        }
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val preferences = value as Preferences
                // If the key is absent, the emitted value is PreferenceValue(null).
                downstream.emit(PreferenceValue(preferences[PreferenceKeys.valueKey]))
            }

            1 -> {
                @Suppress("UNCHECKED_CAST")
                val action = source as suspend (Any?) -> Any?
                action(value)
                // The action runs to completion before the value is forwarded.
                downstream.emit(value)
            }

            2 -> {
                val counter = source as IntRef
                val index = counter.element
                counter.element = index + 1
                // After index 2147483647, the counter wraps to -2147483648. The counter is already
                // advanced when this throws.
                if (index < 0) {
                    throw ArithmeticException("Index overflow has happened")
                }
                downstream.emit(IndexedValue(index, value))
            }

            else -> emitInitial((value as Number).toInt())
        }
    }
}
