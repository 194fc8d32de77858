// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.Enumerable, a legacy user setting (no Readium artifact is served).
package org.readium.r2.shared

/** A user setting taking one of [values]; [index] selects the current one. */
class Enumerable(
    var index: Int,
    val values: List<String>,
    val ref: String,
    val name: String
) {
    /** The CSS value of the selected entry. */
    override fun toString(): String = values[index]
}
