/*
 * A function object that the reader calls with the selected text and the activity, where the kind
 * fixed at construction picks a single behaviour. Copy, share and dictionary lookup act at once
 * and each logs its own analytics event through the fragment's view model. Translation goes to
 * ReaderViewModel.applyTranslation when a translation locale is stored. Otherwise it builds a
 * language list and hands it, with the text, to the fragment's picker.
 */
package reader

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import `in`.ralmerio.ebookreader.model.TranslationLanguagePickerData
import `in`.ralmerio.mohit.bible.R
import java.util.Locale

/**
 * What to do with the selected text: [kind] 0 copies it, 1 shares it, 2 looks it up in a
 * dictionary, 3 translates it.
 */
class SelectionAction(private val fragment: ReaderFragment, private val kind: Int) : (String, FragmentActivity) -> Unit {
    override fun invoke(text: String, activity: FragmentActivity) {
        when (kind) {
            0 -> {
                // The clip label is the app name, and the toast repeats the copied text.
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.app_name), text))
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
                fragment.viewModel.analytics.logEvent("Copy selected text")
            }
            1 -> {
                val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                // The chooser has no title, so the system default title is shown.
                activity.startActivity(Intent.createChooser(intent, null))
                fragment.viewModel.analytics.logEvent("Share selected text")
            }
            2 -> {
                // The lookup is a web search for "define " plus the text, and the query is
                // encoded.
                val uri = Uri.parse("https://www.google.com/search").buildUpon()
                    .appendQueryParameter("q", "define $text").build()
                start(activity, Intent(Intent.ACTION_VIEW, uri))
                fragment.viewModel.analytics.logEvent("Dictionary lookup")
            }
            else -> {
                val viewModel = fragment.viewModel
                // Any kind other than 0, 1 or 2 lands here, negative values included.
                if (viewModel.preferences.preferences.getString("translation_locale", null) != null) {
                    viewModel.applyTranslation(activity, text)
                } else {
                    // No language chosen yet: ask for one first (the choice then translates).
                    val languages = Locale.getAvailableLocales()
                        .filter { it.language.isNotEmpty() }
                        .distinctBy { it.language }
                        .sortedBy { it.getDisplayLanguage(Locale.getDefault()) }
                        .associate { it.language to it.getDisplayLanguage(Locale.getDefault()) }
                    // Maps each language code to its name in the user's locale, with one entry per
                    // language (the first locale seen wins) in order of name. If no picker is set,
                    // nothing happens.
                    fragment.translationLanguagePicker?.invoke(TranslationLanguagePickerData(text, languages))
                }
            }
        }
    }

    /**
     * When no app can handle the intent, the exception is logged and the selection action simply
     * ends.
     */
    private fun start(activity: FragmentActivity, intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            timber.log.Timber.e(e)
        }
    }
}
