package sessions

import com.google.gson.Gson

/** Encodes session events as JSON. */
object SessionEvents {
    @JvmField
    val SESSION_EVENT_ENCODER = Encoder()

    class Encoder {
        fun encode(value: Any?): String = Gson().toJson(value)
    }
}
