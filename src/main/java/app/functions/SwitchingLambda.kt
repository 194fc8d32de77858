/*
 * Implements many unrelated single-argument callbacks in one class: the constructor's caseId picks
 * a branch of invoke, and captured is the object that branch reads or changes, such as a fragment,
 * view model, activity or collection. The branches set up Koin, react to download events with
 * dialogs, open app tiles, pass navigation results, recolour the reader, show or hide the banner
 * ad, pick a translation language, show the last sync time, forward customer info, build toString
 * text and add strings to a list. Callers must pair each caseId with the matching captured type
 * and argument type, or the casts throw ClassCastException.
 */
package app.functions

import android.app.AlertDialog
import android.app.ProgressDialog
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar

import com.revenuecat.purchases.CustomerInfo

import app.di.KoinModules

import explore.DialogClickHandler
import explore.ExploreDialogListener

import download.DownloadCompleted
import download.DownloadFailed
import download.DownloadProgress
import download.DownloadStarted

import `in`.ralmerio.ebookreader.Application
import `in`.ralmerio.ebookreader.explore.ExploreBooksFragment
import `in`.ralmerio.ebookreader.model.RemoteSyncMetadata
import `in`.ralmerio.ebookreader.model.TranslationLanguagePickerData
import `in`.ralmerio.ebookreader.otherApps.models.AppDetail
import `in`.ralmerio.ebookreader.reader.ReaderActivity
import `in`.ralmerio.ebookreader.sync.SyncPage
import `in`.ralmerio.mohit.bible.R

import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

import app.bookshelf.CancelDialogListener

import navigation.NavigationFragment

import bb.NetworkClient

import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication

import org.readium.r2.shared.publication.Link

import reader.BaseReaderFragment
import reader.ReaderFragment

import theme.ReaderColors

import timber.log.Timber

import `in`.ralmerio.ebookreader.otherApps.OtherAppsViewModel

/**
 * Single-argument callback whose behaviour is selected by [caseId]; [captured] is the value it works on.
 */
class SwitchingLambda(@JvmField val captured: Any?, @JvmField val caseId: Int) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * Branches that set up state return Unit; branches 11 and 12 return the String they build.
     */
    override fun invoke(p1: Any?): Any? = when (caseId) {
        1 -> {
            val koinApplication = p1 as KoinApplication
            val app = this.captured as Application
            // The Android Context is declared first, so its definitions are registered before the
            // application modules.
            koinApplication.androidContext(app)
            val modules = listOf(
                KoinModules.dataModule,
                KoinModules.uiModule,
                KoinModules.repositoryModule,
                KoinModules.domainModule,
                KoinModules.featureModule
            )
            koinApplication.modules(modules)
            Unit
        }
        2 -> {
            val state = p1 as download.DownloadEvent?
            val fragment = this.captured as ExploreBooksFragment
            val activity = fragment.activity
            // The dialog is created once and reused for later events, and only while the fragment
            // has an activity; with no activity and no dialog, every progressDialog?. call below
            // does nothing.
            if (activity != null && fragment.progressDialog == null) {
                fragment.progressDialog = ProgressDialog(activity)
            }
            when (state) {
                is DownloadStarted -> {
                    fragment.progressDialog?.setTitle(R.string.downloading_book)
                    fragment.progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    fragment.progressDialog?.isIndeterminate = false
                    // With max 100 and progress starting at 0, progress values act as percentages.
                    fragment.progressDialog?.max = 100
                    fragment.progressDialog?.progress = 0
                    fragment.progressDialog?.setCancelable(false)
                    fragment.progressDialog?.show()
                }
                is DownloadFailed -> {
                    fragment.progressDialog?.dismiss()
                    val view = fragment.view
                    if (view != null) {
                        // When the fragment has no context the Snackbar shows an empty message
                        // instead of failing.
                        Snackbar.make(view, fragment.context?.resources?.getString(R.string.download_failed) ?: "", Snackbar.LENGTH_SHORT).show()
                    }
                }
                is DownloadProgress -> {
                    // toInt() truncates a fractional value, so a progress of 42.9 shows as 42.
                    fragment.progressDialog?.setProgress(state.progress.toInt())
                }
                is DownloadCompleted -> {
                    fragment.progressDialog?.dismiss()
                    val hostActivity = fragment.activity
                    if (hostActivity != null) {
                        AlertDialog.Builder(hostActivity).setTitle(R.string.download_completed).setMessage(
                            hostActivity.resources.getString(R.string.download_complete_description)
                        ).setPositiveButton(
                            R.string.open_book, DialogClickHandler(hostActivity, fragment, state, 0)
                        ).setNegativeButton(R.string.dismiss, ExploreDialogListener(fragment, 0)).create().show()
                    }
                }
                // A null event only closes any open dialog.
                null -> {
                    fragment.progressDialog?.dismiss()
                }
                else -> {}
            }
            Unit
        }
        3 -> {
            val appDetail = p1 as AppDetail
            if (logging.AppLogFlag.enabled) {
                val tree = Timber.Forest
                // Checking the tree count first skips the debug call when no Timber tree is
                // planted.
                if (Timber.Forest.treeCount > 0) {
                    tree.d("Clicked App Tile $appDetail")
                }
            }
            val viewModel = this.captured as OtherAppsViewModel
            // The view model's state records that a tile was clicked before the URL event is
            // posted.
            viewModel.state.tileClicked = true
            // isUseCCT selects the custom-tab event, otherwise the plain-URL event; both carry
            // launchUrl and track the tile title.
            if (appDetail.isUseCCT) {
                viewModel.analytics.track("Open CCT URL for ${appDetail.title}")
                viewModel.openCustomTabEvent.postValue(appDetail.launchUrl)
            } else {
                viewModel.analytics.track("Open URL for ${appDetail.title}")
                viewModel.openUrlEvent.postValue(appDetail.launchUrl)
            }
            Unit
        }
        4 -> {
            val link = p1 as Link
            val fragment = this.captured as NavigationFragment
            val publication = fragment.publication
            val locatorFromLink = publication.locatorFromLink(link)
            // A link that doesn't resolve to a locator sends no result and records no analytics.
            if (locatorFromLink != null) {
                val bundle = Bundle()
                bundle.putParcelable("locator", locatorFromLink)
                // The locator travels under the "locator" key, and a listener for the same request
                // key receives it.
                fragment.setFragmentResult("fd.h0", bundle)
                fragment.analytics.value.track("Open link from navigation screen")
            }
            Unit
        }
        5 -> {
            val colors = p1 as ReaderColors
            val fragment = this.captured as ReaderFragment
            // Color.parseColor throws IllegalArgumentException for a string it can't parse, so
            // both colour fields must hold valid colour strings.
            fragment.binding.container.setBackgroundColor(Color.parseColor(colors.backgroundColor))
            val titleText = fragment.binding.titleText
            val textColor = colors.textColor
            titleText.setTextColor(Color.parseColor(textColor))
            fragment.binding.subtitleText.setTextColor(Color.parseColor(textColor))
            Unit
        }
        6 -> {
            val hideBanner = p1 as Boolean
            (this.captured as ReaderActivity).findViewById<View>(
                R.id.banner_ad_fragment
            )?.setVisibility(if (hideBanner) View.GONE else View.VISIBLE)
            Unit
        }
        7 -> {
            val pickerData = p1 as TranslationLanguagePickerData
            // -1 means no language is picked yet; the list listener and the OK handler receive
            // this same IntRef instance.
            val selectedLanguageIndex = Ref.IntRef().apply { element = -1 }
            val fragment: Fragment = this.captured as BaseReaderFragment
            val context = fragment.requireContext()
            MaterialAlertDialogBuilder(context)
                .setTitle(fragment.getString(R.string.select_translation_language))
                .setNegativeButton(fragment.getString(R.string.cancel), CancelDialogListener(1))
                .setPositiveButton(fragment.getString(R.string.ok), DialogClickHandler(fragment, selectedLanguageIndex, pickerData, 1))
                .setSingleChoiceItems(
                    pickerData.supportedLanguages.values.toTypedArray<CharSequence>(),
                    -1,
                    ExploreDialogListener(selectedLanguageIndex, 1)
                )
                .create().show()
            Unit
        }
        8 -> {
            val remoteSyncMetadata = p1 as RemoteSyncMetadata?
            val syncPage = this.captured as SyncPage
            // The binding must be set when this runs; !! throws if it is null.
            val syncPageBinding = syncPage.binding!!
            val label = syncPage.getString(R.string.last_sync_time)
            val syncTime = if (remoteSyncMetadata != null) {
                // The pattern gives day, short month, year and a 12-hour time with an AM/PM marker
                // in the device locale; lastSynced is passed to Date as epoch milliseconds.
                SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault()).format(Date(remoteSyncMetadata.lastSynced))
            } else syncPage.context?.resources?.getString(R.string.not_synced) ?: "N/A"
            // The label and the time or fallback are joined by one space.
            syncPageBinding.lastSyncText.text = "$label $syncTime"
            Unit
        }
        9 -> {
            val customerInfo = p1 as CustomerInfo
            (this.captured as NetworkClient).onCustomerInfo(customerInfo)
            Unit
        }
        11 -> {
            // An element that is the collection itself prints as "(this Collection)", so a
            // collection that contains itself doesn't recurse forever while building its string.
            if (p1 === this.captured as AbstractCollection<*>) "(this Collection)" else p1.toString()
        }
        12 -> {
            val entry = p1 as Map.Entry<*, *>
            val map = this.captured as AbstractMap<*, *>
            "${if (entry.key === map) "(this Map)" else entry.key.toString()}=${
                entry.value.let { if (it !== map) it.toString() else "(this Map)" }
            }"
        }
        13 -> {
            val item = p1 as String
            (this.captured as ArrayList<Any?>).add(item)
            Unit
        }
        else -> Unit
    }
}
