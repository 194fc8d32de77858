package emitters

/** The sink a subscription pushes its values into. */
interface Emitter {
    fun onNext(value: Any?)
}
