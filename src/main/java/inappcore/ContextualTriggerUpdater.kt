package inappcore

/** The analytics events that trigger in-app messages. */
class TriggerRegistry {
    var triggers: Set<String> = emptySet()
        private set

    fun updateTriggers(events: Set<String>) {
        triggers = HashSet(events)
    }
}

/** Updates the trigger events after each campaign fetch. */
class ContextualTriggerUpdater(val triggerRegistry: TriggerRegistry = TriggerRegistry())
