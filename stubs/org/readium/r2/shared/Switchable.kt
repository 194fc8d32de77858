// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.Switchable, a legacy user setting (no Readium artifact is served).
package org.readium.r2.shared

/** An on/off user setting; [onValue] / [offValue] are its CSS values. */
class Switchable(
    val onValue: String,
    val offValue: String,
    var on: Boolean,
    val ref: String,
    val name: String
) {
    /** The CSS value of the current state. */
    override fun toString(): String = if (on) onValue else offValue
}
