/*
 * Holds one shared consumer whose accept ignores every value, null included.
 */
package functions

import reactive.ValueConsumer

/** Consumers that do nothing. */
object NoOps {
    @JvmField
    val emptyConsumer: ValueConsumer = object : ValueConsumer {
        override fun accept(value: Any?) {}
    }
}
