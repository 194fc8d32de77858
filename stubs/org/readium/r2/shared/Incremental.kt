// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.Incremental, a legacy user setting (no Readium artifact is served).
package org.readium.r2.shared

/** A numeric user setting moved by [step] between [min] and [max]. */
class Incremental(
    var value: Float,
    val min: Float,
    val max: Float,
    val step: Float,
    val suffix: String,
    val ref: String,
    val name: String
) {
    fun increment() {
        value = (value + step).coerceAtMost(max)
    }

    fun decrement() {
        value = (value - step).coerceAtLeast(min)
    }

    /** The CSS value, e.g. "1.5rem". */
    override fun toString(): String = value.toString() + suffix
}
