/*
 * Routes callbacks from views, fragments, Play services tasks, in-app messaging pipelines, an HTTP
 * client and a data transport layer into one class. Each instance holds a target object and an
 * integer kind, and every interface method casts target to the type that the callback needs.
 * Methods with several behaviours switch on kind, with else catching all unlisted values. perform
 * instead uses kind as the sheet state itself. No state is shared beyond what the targets hold, so
 * a target whose type doesn't match the method and kind that fire fails with ClassCastException
 * only when the callback runs.
 */
package app.callbacks

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.fragment.app.FragmentResultListener
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.viewModelScope
import androidx.navigation.ui.NavigationUI
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.auth.AuthResult
import campaigns.CampaignPayload
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import emitters.Emitter
import enums.CaseUtil
import events.ListenerEvent
import functions.NoOps
import inappcore.AnalyticsConnectorHolder
import inappcore.CacheRequest
import inappcore.ContextualTriggerUpdater
import inappcore.DisplayCallbacks
import inappcore.ImpressionCache
import inappcore.InAppDispatcher
import inappcore.TestDeviceTracker
import inappdisplay.DisplayConnection
import inappmodel.TriggeredMessage
import `in`.ralmerio.ebookreader.MainActivity
import `in`.ralmerio.ebookreader.bookshelf.BookshelfFragment
import com.google.gson.reflect.TypeToken
import `in`.ralmerio.ebookreader.reader.ReaderActivity
import `in`.ralmerio.ebookreader.sync.SyncPage
import `in`.ralmerio.mohit.bible.R
import java.io.IOException
import java.util.HashSet
import java.util.concurrent.ScheduledFuture
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import messaging.ServiceRequest
import messaging.WakefulIntents
import com.google.android.material.navigation.NavigationBarView
import okhttp3.Call
import okhttp3.EventListener
import operators.PeekOperator
import org.readium.r2.shared.publication.Locator
import app.result.LocatorResult
import outline.ResultRelayFragment
import reactive.MapFunction
import reactive.ValueConsumer
import app.config.RemoteConfig
import results.ResultConsumer
import sdkconfig.FetchResponse
import sessions.SessionEvents
import app.bookshelf.BookshelfClickListener
import com.google.android.material.snackbar.Snackbar
import logging.AppLogFlag
import timber.log.Timber
import subscription.EmitterSource
import support.MessageLog
import com.google.android.datatransport.Transformer
import triggers.TriggerSubscription

// One callback object for many call sites; [kind] selects the behaviour where a method has several.
class CallbackDispatcher(
    val target: Any?,
    val kind: Int
) : Transformer<Any?, Any?>,
    AccessibilityViewCommand,
    Deferred.DeferredHandler<Any?>,
    ValueConsumer,
    EmitterSource,
    Continuation<Any?, Any?>,
    SuccessContinuation<Any?, Any?>,
    ListenerEvent,
    NavigationBarView.OnItemSelectedListener,
    SwipeRefreshLayout.OnRefreshListener,
    FragmentResultListener,
    EventListener.Factory,
    ResultConsumer,
    OnCompleteListener<Any?>,
    MapFunction {

    /**
     * Pull-to-refresh on the bookshelf. With storage permission it starts the scan; without it, it
     * shows a long snackbar that asks for permission and offers an allow action.
     */
    override fun onRefresh() {
        val booksFragment = target as BookshelfFragment
        with(booksFragment) {
            val viewModel = storagePermissionViewModel.value
            if (viewModel.hasStoragePermission(requireContext())) {
                if (AppLogFlag.enabled) {
                    val logTree = Timber.Forest
                    if (Timber.Forest.treeCount > 0) {
                        logTree.d("Scan all files swipeToScanFilesListener")
                    }
                }
                // The permission check and the scan both go through the same view model instance,
                // which is read from the lazy holder each time.
                storagePermissionViewModel.value.start(requireContext())
            } else {
                val rootView = view
                // view is null once the fragment's view is destroyed, and then no snackbar is
                // built or shown.
                val messageBar = if (rootView != null) {
                    Snackbar.make(rootView, getString(R.string.req_perm_text), Snackbar.LENGTH_LONG)
                } else {
                    null
                }
                if (messageBar != null) {
                    val actionText = getString(R.string.allow_text)
                    // Tapping the action runs the bookshelf click listener built with kind 2.
                    val allowListener = BookshelfClickListener(booksFragment, 2)
                    messageBar.setAction(actionText, allowListener)
                }
                if (messageBar != null) {
                    // Reaches into the snackbar's first child and assumes it is a
                    // SnackbarContentLayout in order to recolour the message and action text.
                    val color = ContextCompat.getColor(requireContext(), R.color.primary_text_color)
                    ((messageBar.view as ViewGroup).getChildAt(0) as SnackbarContentLayout).messageView.setTextColor(color)
                }
                if (messageBar != null) {
                    val color = ContextCompat.getColor(requireContext(), R.color.link_color)
                    ((messageBar.view as ViewGroup).getChildAt(0) as SnackbarContentLayout).actionView.setTextColor(color)
                }
                if (messageBar != null) {
                    val list = ColorStateList.valueOf(
                        ContextCompat.getColor(requireContext(), R.color.surface)
                    )
                    messageBar.view.backgroundTintList = list
                }
                messageBar?.show()
            }
            // Runs in both branches, so the refresh spinner stops even when only the permission
            // prompt was shown.
            binding.swipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * kind selects the consumer. 0 shows a triggered in-app message, 1 completes a task, 2 and 3
     * react to a fetched SDK config, and any other value logs an already-impressed campaign.
     */
    override fun accept(value: Any?) {
        when (kind) {
            0 -> {
                val fiamConn = target as DisplayConnection
                val triggered = value as TriggeredMessage
                val display = fiamConn.display
                // With no display attached, the triggered message is dropped and nothing is
                // logged.
                if (display != null) {
                    val message = triggered.message
                    val trigger = triggered.trigger
                    val dependencies = fiamConn.dependencies
                    // Each shown message gets its own callbacks object, built from the
                    // connection's shared dependencies plus the message and the trigger that fired
                    // it.
                    display.displayMessage(
                        message,
                        DisplayCallbacks(
                            dependencies.impressionStore,
                            dependencies.clock,
                            dependencies.schedulers,
                            dependencies.rateLimiter,
                            dependencies.campaignCache,
                            dependencies.foregroundLimit,
                            dependencies.metricsLogger,
                            message,
                            trigger
                        )
                    )
                }
            }

            1 -> {
                @Suppress("UNCHECKED_CAST")
                (target as TaskCompletionSource<Any?>).setResult(value)
            }

            2 -> {
                val triggerUpdater = target as ContextualTriggerUpdater
                val sdkConfigResponse = value as FetchResponse
                // A set, so an event name used by several campaigns or triggers is registered
                // once; triggers with an empty event name are skipped.
                val firebaseEvents: MutableSet<String> = HashSet()
                for (campaign in sdkConfigResponse.messages()) {
                    for (trigger in campaign.triggers()) {
                        if (!TextUtils.isEmpty(trigger.eventSpec().eventName())) {
                            firebaseEvents.add(
                                trigger.eventSpec().eventName()
                            )
                        }
                    }
                }
                if (firebaseEvents.size > 50) {
                    MessageLog.warn("Too many contextual triggers defined - limiting to 50")
                }
                MessageLog.info("Updating contextual triggers for the following analytics events: $firebaseEvents")
                // The whole collected set replaces the registry's triggers.
                triggerUpdater.triggerRegistry.updateTriggers(firebaseEvents)
            }

            3 -> {
                val testDeviceTracker = target as TestDeviceTracker
                val sdkConfigResponse = value as FetchResponse
                // Once the device is marked as a test device, later fetches change nothing here.
                if (!testDeviceTracker.isTestDevice) {
                    val freshInstall = testDeviceTracker.isFreshInstall
                    val settings = testDeviceTracker.settings
                    // The counter is pre-incremented, and only while freshInstall is true because
                    // of short-circuiting. If fetchCount is 4, this fetch makes it 5, and the
                    // fresh-install flag is cleared in memory and in settings.
                    if (freshInstall && ++testDeviceTracker.fetchCount >= 5) {
                        testDeviceTracker.isFreshInstall = false
                        settings.putBoolean("fresh_install", false)
                    }
                    // A single test campaign in the response is enough to mark the device; the
                    // loop stops at the first one.
                    for (campaign in sdkConfigResponse.messages()) {
                        if (campaign.isTestCampaign()) {
                            testDeviceTracker.isTestDevice = true
                            settings.putBoolean("test_device", true)
                            MessageLog.warn("Setting this device as a test device")
                            break
                        }
                    }
                }
            }

            else -> {
                // The payload case picks which id is logged, 1 for a campaign and 2 for an
                // experiment; any other case logs nothing.
                val campaign = target as CampaignPayload
                val impressed = value as Boolean?
                if (CaseUtil.matches(campaign.payloadCase(), 1)) {
                    MessageLog.warn(
                        String.format("Already impressed campaign %s ? : %s", campaign.campaign().id(), impressed)
                    )
                } else if (CaseUtil.matches(campaign.payloadCase(), 2)) {
                    MessageLog.warn(
                        String.format("Already impressed experiment %s ? : %s", campaign.experiment().id(), impressed)
                    )
                }
            }
        }
    }

    /**
     * kind 1 builds the impression-cache load chain for a request; any other kind serialises a
     * session event.
     */
    override fun apply(value: Any?): Any? {
        return when (kind) {
            1 -> {
                val impressionCache = target as ImpressionCache
                val request = value as CacheRequest
                // The load happens first, and its result is wrapped with a no-op consumer and an
                // InAppDispatcher callback of kind 4 that holds the cache and the request.
                val source = impressionCache.source.load(request)
                val callback = InAppDispatcher(4, impressionCache, request)
                val emptyConsumer = NoOps.emptyConsumer
                PeekOperator(source, emptyConsumer, callback)
            }

            else -> {
                val encoded = SessionEvents.SESSION_EVENT_ENCODER.encode(value)
                Log.d("EventGDTLogger", "Session Event: $encoded")
                // The encoded string is returned as UTF-8 bytes and is logged before conversion.
                encoded.toByteArray(Charsets.UTF_8)
            }
        }
    }

    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        val behavior = target as SideSheetBehavior<*>
        val state = kind
        // kind is passed straight to setState as the target state, so an instance built with 1 or
        // 2 throws on every invocation.
        if (state == 1 || state == 2) {
            throw IllegalArgumentException(
                "STATE_" + (if (state == 1) "DRAGGING" else "SETTLING") + " should not be set externally."
            )
        }
        // The saved child reference may be null or already cleared. In either case the state is
        // set directly, without a view.
        // Otherwise the behaviour waits for the pending layout pass before applying the state.
        // Returns at once. The runnable runs only after the pending layout, so the caller
        // sees success before the state changes.
        behavior.setState(state)
        return true
    }

    /**
     * Always returns true, so the tapped item is shown as selected even when sign-in is requested
     * instead of navigating.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val activity = target as MainActivity
        if (AppLogFlag.enabled) {
            val logTree = Timber.Forest
            if (Timber.Forest.treeCount > 0) {
                logTree.d("onNavigationItemSelected $item")
            }
        }
        // Only an explicit false blocks the sync page; a null signed-in value falls through to
        // normal navigation.
        if (item.itemId == R.id.syncPage && activity.mainViewModel.signedIn.value == false) {
            activity.requestSignIn()
        } else {
            NavigationUI.onNavDestinationSelected(item, activity.navController)
        }
        return true
    }

    /**
     * Every call gets the same listener instance, so any state it keeps is shared across calls.
     */
    override fun create(call: Call): EventListener {
        return (
            target as EventListener
        )
    }

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        when (kind) {
            // kind 10 forwards the result unchanged under the same request key from the relay
            // fragment.
            10 -> {
                val relayFragment = target as ResultRelayFragment
                relayFragment.setFragmentResult(requestKey, result)
            }

            else -> {
                val activity = target as ReaderActivity
                val parcelable = result.getParcelable<Locator>("locator")
                // wrap the parcelable and read the Locator back from the wrapper
                val locatorResult = if (parcelable == null) null else LocatorResult(parcelable)
                val locator = locatorResult?.locator
                // The back stack is popped only after navigating to a locator, so a result without
                // one leaves the current screen open.
                if (locator != null) {
                    val readerFrag = activity.readerFragment
                    readerFrag.navigator.go(locator, true)
                    activity.supportFragmentManager.popBackStack()
                }
            }
        }
    }

    /**
     * Replaces any listener already set on the subscription's triggers with a new dispatcher whose
     * target is this emitter and whose kind is 3.
     */
    override fun subscribe(emitter: Emitter) {
        val subscription = target as TriggerSubscription
        subscription.triggers.listener = CallbackDispatcher(emitter, 3)
    }

    override fun handle(provider: Provider<Any?>) {
        val holder = target as AnalyticsConnectorHolder
        // Stores the connector as soon as the deferred dependency becomes available.
        holder.connector = provider.get()
    }

    /**
     * Forwards the target entry to the listener, with kind passed as the second argument.
     */
    override fun invoke(listener: Any?) {
        val mediaEntry = target as MediaEntry
        (listener as PlaybackListener).onMediaItemTransition(mediaEntry, kind)
    }

    /**
     * Runs whether the task succeeded or failed; only kinds 3 and the fallback check isSuccessful.
     */
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            0 -> {
                // The wakeful intent is released on failure as well as on success.
                WakefulIntents.complete(target as Intent)
            }

            1 -> {
                val request = target as ServiceRequest
                // trySetResult returns false instead of throwing if the source is already
                // complete.
                request.taskSource.trySetResult(null)
            }

            2 -> {
                val closeAction = target as ScheduledFuture<*>
                // cancel(false) does not interrupt the scheduled action if it is already running.
                closeAction.cancel(false)
            }

            3 -> {
                val remoteConfig = target as RemoteConfig
                if (task.isSuccessful) {
                    remoteConfig.books.postValue(remoteConfig.loadBooks())
                    val remoteBooks = remoteConfig.remoteBooks
                    // An empty "books" string yields an empty list rather than being passed to
                    // Gson. A JSON array such as ["a","b"] becomes a two-element list.
                    val booksJson = remoteConfig.getString("books")
                    remoteBooks.postValue(
                        if (booksJson.length == 0) {
                            emptyList<String>()
                        } else {
                            Gson().fromJson(
                                booksJson,
                                object : TypeToken<List<String>>() {}.type
                            ) as List<String>
                        }
                    )
                }
            }

            4 -> {
                val topic = target as String
                val message = if (!task.isSuccessful) "Subscribe failed" else "Subscribed"
                if (AppLogFlag.enabled) {
                    val logTree = Timber.Forest
                    if (Timber.Forest.treeCount > 0) {
                        logTree.d("$message for topic $topic")
                    }
                }
            }

            else -> {
                val syncPage = target as SyncPage
                if (task.isSuccessful) {
                    // updateUser is called even when the result carries no user; sync data is then
                    // fetched only for a non-null user.
                    syncPage.updateUser((task.result as AuthResult).user)
                    val user = (task.result as AuthResult).user
                    if (user != null) {
                        val syncViewModel = syncPage.syncViewModel.value
                        val uid = user.uid
                        // The fetch runs on the IO dispatcher in the view model's scope, so the
                        // toast below shows without waiting for it.
                        syncViewModel.viewModelScope.launch(Dispatchers.IO) {
                            syncViewModel.getSyncData(uid)
                        }
                    }
                    Toast.makeText(syncPage.requireContext(), R.string.sign_in_success, Toast.LENGTH_SHORT).show()
                } else {
                    if (AppLogFlag.enabled) {
                        val logTree = Timber.Forest
                        if (Timber.Forest.treeCount > 0) {
                            logTree.d(task.exception.toString())
                        }
                    }
                    Toast.makeText(syncPage.requireContext(), R.string.sign_in_failure, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Turns a registration response bundle into a token. If the task failed with an IOException,
     * getResult rethrows it, and a null bundle becomes SERVICE_NOT_AVAILABLE.
     */
    override fun then(task: Task<Any?>): Any? {
        val bundle = task.getResult(IOException::class.java) as Bundle?
            ?: throw IOException("SERVICE_NOT_AVAILABLE")
        // registration_id is preferred; if it is absent, the "unregistered" value is returned
        // instead.
        var token = bundle.getString("registration_id")
        if (token == null) {
            token = bundle.getString("unregistered")
            if (token == null) {
                val error = bundle.getString("error")
                // An error of "RST" is mapped to INSTANCE_ID_RESET, and any other error text
                // becomes the exception message.
                if ("RST" == error) {
                    throw IOException("INSTANCE_ID_RESET")
                }
                if (error != null) {
                    throw IOException(error)
                }
                // A bundle with no token, no unregistered value and no error is logged with a
                // stack trace and then reported as SERVICE_NOT_AVAILABLE.
                Log.w("FirebaseMessaging", "Unexpected response: $bundle", Throwable())
                throw IOException("SERVICE_NOT_AVAILABLE")
            }
        }
        return token
    }

    /**
     * The incoming result is ignored; the continuation always yields an already-completed task
     * holding target.
     */
    override fun then(result: Any?): Task<Any?> {
        return Tasks.forResult(target)
    }
}
