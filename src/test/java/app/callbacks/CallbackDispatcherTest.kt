/*
 * Checks what CallbackDispatcher does for each kind of target it is built with, always together
 * with an integer. The remote-config case completes a fetch task and then idles the Robolectric
 * main looper before it reads the config's live values. Every other case follows one pattern:
 * build a target, fire one callback, then assert the effect on that target, the value returned or
 * the exception thrown. The Koin GlobalContext must already be started with a RemoteConfig
 * definition, because the first test resolves that config from it.
 */
package app.callbacks

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.os.bundleOf
import app.config.RemoteConfig
import campaigns.*
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.firebase.inject.Provider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import emitters.Emitter
import inappcore.*
import inappdisplay.*
import inappmodel.TriggeredMessage
import `in`.ralmerio.ebookreader.AppTest
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import messaging.*
import okhttp3.*
import operators.PeekOperator
import org.junit.Assert.*
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import sdkconfig.*
import triggers.TriggerSubscription

/** CallbackDispatcher's remote-config completion (J18) and its library cases (J159). */
class CallbackDispatcherTest : AppTest() {
    /**
     * This is resolved on each access rather than stored, so it always reads the application
     * Robolectric created for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Tasks.forResult returns a Task typed by its value. The unchecked cast widens it to
     * Task<Any?> so that one helper can feed the task-taking callbacks below.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> task(value: T) = Tasks.forResult(value) as Task<Any?>

    @Test // J18
    fun remoteConfigFetchFillsTheBookListsOnSuccessOnly() {
        val config = GlobalContext.get().get<RemoteConfig>()
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("books" to "[\"https://example.com/a.epub\"]"))
        // A failed task must leave remoteBooks untouched, which the null check after idling
        // confirms.
        CallbackDispatcher(config, 3).onComplete(Tasks.forException(IOException()))
        // Idling runs whatever the completion queued on the main looper. Without it, the
        // assertions could read values that are not yet set.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(config.remoteBooks.value)
        // A successful task turns the default books value, a JSON array with one URL, into a
        // one-element list, and books mirrors that list.
        CallbackDispatcher(config, 3).onComplete(task(true))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("https://example.com/a.epub"), config.remoteBooks.value)
        assertEquals(config.remoteBooks.value, config.books.value)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("books" to ""))
        // A successful task whose result is false still refreshes the list, so only failure skips
        // it. An empty-string default gives an empty list, not null.
        CallbackDispatcher(config, 3).onComplete(task(false))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), config.remoteBooks.value)
    }

    @Test // J159: accept and apply
    fun inAppMessagingCases() {
        val shown = ArrayList<Any?>()
        // The seven distinct numbers make the 7 seen later identify which dependency reached the
        // display as its metrics logger.
        val connection = DisplayConnection(DisplayDependencies(1, 2, 3, 4, 5, 6, 7))
        // No display is attached yet, so this message never reaches shown. Only the later message
        // appears there.
        CallbackDispatcher(connection, 0).accept(TriggeredMessage("dropped", "open"))
        connection.display = object : MessageDisplay {
            override fun displayMessage(message: Any?, callbacks: DisplayCallbacks) {
                shown.addAll(listOf(message, callbacks.trigger, callbacks.metricsLogger))
            }
        }
        CallbackDispatcher(connection, 0).accept(TriggeredMessage("hello", "open"))
        // The display receives the message, its trigger name and the seventh dependency, in that
        // order.
        assertEquals(listOf("hello", "open", 7), shown)

        val source = TaskCompletionSource<Any?>()
        // With a TaskCompletionSource as target, accept completes that source's task with the
        // accepted value.
        CallbackDispatcher(source, 1).accept("done")
        assertEquals("done", source.task.result)

        val updater = ContextualTriggerUpdater()
        val trigger = { name: String -> CampaignTrigger(EventSpec(name)) }
        // One trigger has an empty event name and two are named open. The registry ends up holding
        // only open.
        CallbackDispatcher(updater, 2).accept(
            FetchResponse(listOf(CampaignMessage(listOf(trigger("open"), trigger("")), false), CampaignMessage(listOf(trigger("open")), false)))
        )
        assertEquals(setOf("open"), updater.triggerRegistry.triggers)

        val settings = DeviceSettings(app.getSharedPreferences("fiam", 0))
        val tracker = TestDeviceTracker(settings)
        // After five empty fetch responses, the stored fresh_install flag reads false.
        repeat(5) { CallbackDispatcher(tracker, 3).accept(FetchResponse(emptyList())) }
        assertFalse(settings.getBoolean("fresh_install", true))
        // A campaign built with true marks the tracker as a test device, both in memory and in the
        // stored test_device preference.
        CallbackDispatcher(tracker, 3).accept(FetchResponse(listOf(CampaignMessage(emptyList(), true))))
        assertTrue(tracker.isTestDevice && settings.getBoolean("test_device", false))

        // Accepting true for campaign c1 writes a line under the FIAM.Headless tag, which
        // ShadowLog captures and the test matches exactly.
        CallbackDispatcher(CampaignPayload(1, PayloadId("c1"), null), 9).accept(true)
        assertTrue(ShadowLog.getLogsForTag("FIAM.Headless").any { it.msg == "Already impressed campaign c1 ? : true" })

        val cache = ImpressionCache(object : CacheSource {
            override fun load(request: CacheRequest) = "cached ${request.campaignId}"
        })
        // For an ImpressionCache, apply returns a PeekOperator whose value comes from the
        // CacheSource, built here from the campaign id.
        assertEquals("cached c1", (CallbackDispatcher(cache, 1).apply(CacheRequest("c1")) as PeekOperator).value())
        // With a null target and 0, apply turns the map into JSON bytes.
        assertEquals("{\"a\":1}", String(CallbackDispatcher(null, 0).apply(mapOf("a" to 1)) as ByteArray))
    }

    @Test // J159: the other callbacks
    fun sheetListenerAndTaskCases() {
        val behavior = SideSheetBehavior<View>()
        // The integer acts as the requested sheet state. 1 is rejected with
        // IllegalArgumentException, while STATE_EXPANDED is accepted and becomes the behavior's
        // state.
        assertThrows(IllegalArgumentException::class.java) { CallbackDispatcher(behavior, 1).perform(View(app), null) }
        assertTrue(CallbackDispatcher(behavior, SideSheetBehavior.STATE_EXPANDED).perform(View(app), null))
        assertEquals(SideSheetBehavior.STATE_EXPANDED, behavior.state)

        val listener = object : EventListener() {}
        // create hands back the wrapped listener itself for the call, rather than a new one.
        assertSame(listener, CallbackDispatcher(listener, 0).create(OkHttpClient().newCall(Request.Builder().url("http://localhost/").build())))
        val subscription = TriggerSubscription()
        val emitter = object : Emitter {
            override fun onNext(value: Any?) {}
        }
        // subscribe sets the triggers' listener to a new CallbackDispatcher whose target is the
        // emitter. The cast below relies on this.
        CallbackDispatcher(subscription, 0).subscribe(emitter)
        assertSame(emitter, (subscription.triggers.listener as CallbackDispatcher).target)
        val holder = AnalyticsConnectorHolder()
        // handle reads the Provider's value and stores it as the holder's connector.
        CallbackDispatcher(holder, 0).handle(Provider<Any?> { "connector" })
        assertEquals("connector", holder.connector)
        val entry = MediaEntry("song")
        val transitions = ArrayList<Any?>()
        // invoke calls onMediaItemTransition with the wrapped entry and the integer 2 as the
        // reason.
        CallbackDispatcher(entry, 2).invoke(object : PlaybackListener {
            override fun onMediaItemTransition(entry: MediaEntry?, reason: Int) {
                transitions.addAll(listOf(entry, reason))
            }
        })
        assertEquals(listOf(entry, 2), transitions)

        // Completing the task removes the wakeful extra from the wrapped intent.
        val intent = Intent().putExtra(WakefulIntents.EXTRA_WAKEFUL, true)
        CallbackDispatcher(intent, 0).onComplete(task(null))
        assertFalse(intent.hasExtra(WakefulIntents.EXTRA_WAKEFUL))
        val request = ServiceRequest()
        // The request's own task completes when the given task completes.
        CallbackDispatcher(request, 1).onComplete(task(null))
        assertTrue(request.taskSource.task.isComplete)
        val executor = Executors.newSingleThreadScheduledExecutor()
        // The one-hour delay keeps the future pending, so only the dispatcher's cancel can make
        // isCancelled true.
        val close = executor.schedule({}, 1, TimeUnit.HOURS)
        CallbackDispatcher(close, 2).onComplete(task(null))
        assertTrue(close.isCancelled)
        // This releases the executor's thread so that it does not outlive the test.
        executor.shutdown()

        // then reads registration_id from a Bundle result. A Bundle whose error value is RST
        // instead throws IOException with the message INSTANCE_ID_RESET.
        assertEquals("token", CallbackDispatcher(null, 0).then(task(bundleOf("registration_id" to "token"))))
        val reset = assertThrows(IOException::class.java) { CallbackDispatcher(null, 0).then(task(bundleOf("error" to "RST"))) }
        assertEquals("INSTANCE_ID_RESET", reset.message)
        // With a non-null target, then ignores its argument and returns a completed task holding
        // the target.
        assertEquals("target", CallbackDispatcher("target", 0).then("ignored" as Any?).result)
    }
}
