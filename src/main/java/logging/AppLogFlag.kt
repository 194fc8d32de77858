package logging

/**
 * The app's one debug-log switch. Application turns it on at start; every log call site checks it
 * (and that a Timber tree is planted) before logging. Java reads it as a static field.
 */
object AppLogFlag {
    @JvmField
    var enabled: Boolean = false
}
