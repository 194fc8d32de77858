package inappmodel

/** An in-app message together with the event that triggered it. */
class TriggeredMessage(@JvmField val message: Any?, @JvmField val trigger: String?)
