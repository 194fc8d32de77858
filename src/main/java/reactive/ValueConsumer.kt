package reactive

/** Receives one value (a reactive-streams consumer). */
interface ValueConsumer {
    fun accept(value: Any?)
}
