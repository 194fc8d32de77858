package campaigns

/** An id of a campaign or an experiment. */
class PayloadId(private val id: String) {
    fun id(): String = id
}

/**
 * A campaign's payload: case 1 is a plain campaign, case 2 an experiment.
 */
class CampaignPayload(private val payloadCase: Int, private val campaign: PayloadId?, private val experiment: PayloadId?) {
    fun payloadCase(): Int = payloadCase

    fun campaign(): PayloadId = campaign ?: PayloadId("")

    fun experiment(): PayloadId = experiment ?: PayloadId("")
}
