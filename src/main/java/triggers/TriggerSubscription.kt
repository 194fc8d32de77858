package triggers

/** Where trigger events are pushed: to the listener set last. */
class TriggerSource {
    var listener: Any? = null
}

/** A subscription to the trigger events. */
class TriggerSubscription(val triggers: TriggerSource = TriggerSource())
