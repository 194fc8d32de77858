/*
 * Handles button clicks for two dialogs. In mode 0 it closes the finished-download dialog, goes to
 * the bookshelf, opens the downloaded book and records the action. In any other mode it saves the
 * chosen translation locale, records analytics and applies the translation again. The datums are
 * cast only when a click arrives, so passing the wrong types for the mode causes a
 * ClassCastException at that point. In the picker mode, an earlier item click must set the
 * holder's element, because -1 skips all the work.
 */
package explore

import android.content.DialogInterface

import androidx.fragment.app.FragmentActivity

import download.BookLoaded
import download.DownloadEvent

import `in`.ralmerio.ebookreader.MainActivity
import `in`.ralmerio.ebookreader.explore.ExploreBooksFragment
import `in`.ralmerio.ebookreader.model.TranslationLanguagePickerData
import `in`.ralmerio.mohit.bible.R

import kotlin.jvm.internal.Ref

import reader.ReaderFragment

/**
 * One listener for two dialogs, chosen by the constructor's which. With 0, the datums are the
 * activity, the Explore fragment and the completed download. Otherwise they are the ReaderFragment, the
 * selected index holder and the language picker data. The which passed to onClick is ignored.
 */
class DialogClickHandler(
    private val datum1: Any,
    private val datum2: Any,
    private val datum3: Any,
    private val which: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (this.which) {
            0 -> {
                val activity = datum1 as FragmentActivity
                val fragment = datum2 as ExploreBooksFragment
                val downloadEvent = datum3 as DownloadEvent
                // The dialog is dismissed before navigating; a null dialog skips only the dismiss.
                dialog?.dismiss()
                (activity as? MainActivity)?.let { mainActivity ->
                    val book = (downloadEvent as BookLoaded).book
                    mainActivity.navController.navigate(R.id.navigation_bookshelf)
                    mainActivity.viewModel.openBook(mainActivity, book.identifier)
                }
                // This runs even when the activity is not a MainActivity and the book was never
                // opened.
                fragment.viewModel.analytics.track("Open book after download from Explore page")
            }
            else -> {
                val readerFragment = datum1 as ReaderFragment
                val selectedLanguageIndex = datum2 as Ref.IntRef
                val languagePickerData = datum3 as TranslationLanguagePickerData
                val context = readerFragment.context
                // A detached fragment (null context) or the -1 "nothing chosen" index makes the
                // click do nothing.
                if (context != null && selectedLanguageIndex.element != -1) {
                    val viewModel = readerFragment.viewModel
                    // The index selects a display name by map iteration order, and the first entry
                    // with that name gives the key; e.g. {"en"->"English","fr"->"French"} with
                    // index 1 gives "French", then "fr". If two keys share a name, the earlier key
                    // is chosen.
                    val selectedLanguage =
                        languagePickerData.supportedLanguages.values.toTypedArray()[selectedLanguageIndex.element]
                    val selectedEntry =
                        languagePickerData.supportedLanguages.entries.first { entry ->
                            entry.value == selectedLanguage
                        }
                    val selectedLocale = selectedEntry.key
                    // update preference
                    val editor = viewModel.preferences.preferences.edit()
                    editor.putString("translation_locale", selectedLocale)
                    // commit writes synchronously, so the new locale is stored before the
                    // analytics and applyTranslation steps run.
                    editor.commit()
                    val analytics = viewModel.analytics
                    // track locale
                    analytics.track("Translation language selected")
                    // A second event adds the display name so each language can be counted
                    // separately.
                    analytics.track(
                        "Translation language selected " +
                            selectedEntry.value,
                    )
                    viewModel
                        .applyTranslation(context, languagePickerData.query)
                }
            }
        }
    }
}
