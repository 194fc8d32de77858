package operators

import reactive.ValueConsumer

/** Passes the value of [source] through, showing it to [onSubscribe] and [onSuccess] first. */
class PeekOperator(val source: Any?, val onSubscribe: ValueConsumer, val onSuccess: ValueConsumer) {
    fun value(): Any? {
        onSubscribe.accept(this)
        onSuccess.accept(source)
        return source
    }
}
