/*
 * Sends warning and info messages to Android's log under one shared tag, FIAM.Headless.
 */
package support

import android.util.Log

/** The in-app messaging log. */
object MessageLog {
    private const val TAG = "FIAM.Headless"

    @JvmStatic
    fun warn(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun info(message: String) {
        Log.i(TAG, message)
    }
}
