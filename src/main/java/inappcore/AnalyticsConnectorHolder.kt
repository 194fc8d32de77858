package inappcore

/** Holds the analytics connector once it becomes available. */
class AnalyticsConnectorHolder {
    var connector: Any? = null
}
