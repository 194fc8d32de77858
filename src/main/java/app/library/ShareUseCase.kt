package app.library

import android.content.Context
import android.content.Intent

/**
 * Builds the intents that hand content to other apps.
 */
class ShareUseCase(private val context: Context? = null) {

    /**
     * A chooser for sharing [text] as plain text, titled [title].
     */
    fun createShareIntent(title: String, text: String): Intent {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title)
        sendIntent.putExtra(Intent.EXTRA_TEXT, text)
        return Intent.createChooser(sendIntent, title)
    }
}
