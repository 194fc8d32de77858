package sdkconfig

/** The analytics event a trigger waits for. */
class EventSpec(private val eventName: String) {
    fun eventName(): String = eventName
}

/** One trigger of a campaign. */
class CampaignTrigger(private val eventSpec: EventSpec) {
    fun eventSpec(): EventSpec = eventSpec
}

/** One fetched campaign. */
class CampaignMessage(private val triggers: List<CampaignTrigger>, private val isTestCampaign: Boolean) {
    fun triggers(): List<CampaignTrigger> = triggers

    fun isTestCampaign(): Boolean = isTestCampaign
}

/** The campaigns of one fetch. */
class FetchResponse(private val messages: List<CampaignMessage>) {
    fun messages(): List<CampaignMessage> = messages
}
