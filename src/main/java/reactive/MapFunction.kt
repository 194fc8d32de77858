package reactive

/** Maps one value to another (a reactive-streams mapper). */
interface MapFunction {
    fun apply(value: Any?): Any?
}
