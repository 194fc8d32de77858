// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.UserException (no Readium artifact is served).
package org.readium.r2.shared

import android.content.Context

/** An exception whose message can be shown to the user. */
open class UserException(
    private val userMessage: String,
    cause: Throwable? = null
) : Exception(userMessage, cause) {

    /** The message to show to the user. */
    open fun getUserMessage(context: Context): String = userMessage
}
