package app.media

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import animation.SlideInListener
import bindings.BannerBindingWrapper
import bottomsheet.SettlingTracker
import callbacks.TaggedCallback
import com.google.android.gms.tasks.Tasks
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import engine.ResourceTracker
import engine.TrackedReference
import extractor.Extractor
import helpers.SharedUtils
import installations.Installations
import logging.Logging
import messaging.ShowMessageTask
import network.AsyncSink
import network.ClientTransport
import overlay.MessageWindowManager
import overlay.SwipeDismissListener
import overlay.WindowSwipeDismissListener
import realtime.RealtimeClient
import realtime.ResultHandler
import source.MediaPeriod
import threading.ThreadTracker
import updates.PendingUpdate
import java.io.IOException
import java.util.Date

/**
 * Picks the work by type and casts target to the class that type expects, so a mismatched pair
 * fails with ClassCastException.
 */
class DispatchRunnable(val target: Any, val type: Int) : Runnable {
    
    override fun run() {
        when (type) {
            0 -> {
                val c0 = target as BillingServiceConnection
                // State is reset and the service dropped before the listener hears the timeout, so
                // a listener that retries sees a disconnected client.
                c0.billingClient.connectionState = 0
                c0.billingClient.service = null
                val reply = SharedUtils.buildLogEvent(24, 6, BillingResults.SERVICE_TIMEOUT)
                c0.billingClient.logger.w(reply)
                c0.notifySetupFinished(BillingResults.SERVICE_TIMEOUT)
            }
            1 -> {
                val c1 = target as com.bumptech.glide.j_2

                c1.e.f(c1)
            }
            
            2 -> {
                val helper = target as ResourceTracker

                // Never returns: the thread blocks on the queue and cleans each reference as it is
                // enqueued. An interrupt re-sets the flag but does not end the loop.
                while (true) {
                    try {
                        val job = helper.referenceQueue.remove() as TrackedReference
                        helper.cleanReference(job)
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                    }
                }
            }
            3 -> {
                val c3 = target as PendingUpdate
                if (c3.values != null) {
                    c3.host.applyUpdate(c3.target, c3.values!!)
                } else {
                    c3.host.applyUpdate(c3.target, null)
                }
            }
            4 -> {
                // Failures are logged and swallowed so the thread that runs this task survives.
                try {
                    (target as Runnable).run()
                } catch (e: Exception) {
                    kotlin.jvm.internal.l_2.m("Executor", "Background execution failure.", e)
                }
            }
            5 -> {
                val c5 = target as MediaPeriod
                // Each queue is reset before its DRM session is released. The format is cleared
                // with the session so neither outlives the release.
                for (queue in c5.sampleQueues) {
                    queue.reset(true)
                    val drmSession = queue.drmSession
                    if (drmSession != null) {
                        drmSession.release(queue.eventDispatcher)
                        queue.drmSession = null
                        queue.downstreamFormat = null
                    }
                }
                val extractorOutput = c5.mediaExtractor
                val extractor = extractorOutput.extractor as Extractor?
                if (extractor != null) {
                    extractor.release()
                    extractorOutput.extractor = null
                }
                // Cleared even when no extractor was set.
                extractorOutput.extractorInput = null
            }
            6 -> {
                val c6 = target as SettlingTracker
                // Cleared first so continueSettling can post this runnable again.
                c6.settlingPosted = false
                val viewDragHelper =
                    (c6.behavior as BottomSheetBehavior<*>).M
                // When M is null or h() is false, settling is over and state 2 is replaced with
                // the target state. Otherwise another settling step runs.
                if (viewDragHelper == null || !viewDragHelper.h()) {
                    val behavior2 = c6.behavior as BottomSheetBehavior<*>
                    if (behavior2.L == 2) {
                        behavior2.D(c6.targetState)
                    }
                } else {
                    c6.continueSettling(c6.targetState)
                }
            }
            7 -> {
                val c7 = target as TextInputLayout
                val app = c7.e.i
                app.performClick()
                // Skips the drawable transition animations, so the state changed by the click
                // shows at once.
                app.jumpDrawablesToCurrentState()
            }
            8 -> {
                val c8 = target as FirebaseAuth
                val iterator = c8.d.iterator()
                if (iterator.hasNext()) {
                    Casts.failedCast(iterator.next())
                    throw NullPointerException()
                }
            }
            9 -> {
                val c9 = target as ThreadTracker
                // ThreadLocal, so only the thread running this is marked.
                val local = c9.isExecutorThread as ThreadLocal<Boolean>
                local.set(true)
            }
            10 -> {
                val c10 = target as ShowMessageTask
                val fiamWindowManager = c10.display.windowManager
                val displayCallback = c10.binding
                val activity = c10.activity
                val fiamView = fiamWindowManager.currentBinding
                // No current binding counts as not shown.
                val fiamId = fiamView?.getRootView()?.isShown ?: false
                if (fiamId) {
                    Logging.logd("Fiam already active. Cannot show new Fiam.")
                } else {
                    // A finishing or destroyed activity has no usable window to add a view to.
                    if (activity.isFinishing || activity.isDestroyed) {
                        Logging.logd("Activity is finishing or does not have valid window token. Cannot show FIAM.")
                    } else {
                        val fiamDisplay = displayCallback.getConfig()
                        var fiamParams = WindowManager.LayoutParams(
                            fiamDisplay.windowWidth.toInt(), fiamDisplay.windowHeight
                                .toInt(), 1003, fiamDisplay.windowFlag.toInt(), -3
                        )
                        val fiamInsets = MessageWindowManager.getInsets(activity)
                        val finalGravity = fiamDisplay.gravity
                        // Only when all bits of 48 are set in the gravity is the window moved down
                        // by the top inset.
                        if ((finalGravity.toInt() and 48) == 48) {
                            fiamParams.y = fiamInsets.top
                        }
                        fiamParams.dimAmount = 0.3f
                        fiamParams.gravity = fiamDisplay.gravity
                        fiamParams.windowAnimations = 0
                        val wm =
                            activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                        wm.addView(displayCallback.getRootView(), fiamParams)
                        val visiblityListener: SwipeDismissListener
                        val insets = MessageWindowManager.getInsets(activity)
                        Logging.logdPair(
                            "Inset (top, bottom)", insets.top, insets.bottom)
                        Logging.logdPair("Inset (left, right)", insets.left, insets.right)
                        if (displayCallback is BannerBindingWrapper) {
                            val dismissCallback = TaggedCallback(21, fiamWindowManager, displayCallback)
                            // Width -1 uses the plain listener. Any other width gets the window
                            // listener, which also receives the params and WindowManager.
                            visiblityListener = if (fiamDisplay.windowWidth.toInt() == -1) {
                                SwipeDismissListener(displayCallback.getDialogView(), dismissCallback)
                            } else {
                                WindowSwipeDismissListener(
                                    displayCallback.getDialogView(),
                                    dismissCallback,
                                    fiamParams,
                                    wm,
                                    displayCallback
                                )
                            }
                            displayCallback.getDialogView()
                                .setOnTouchListener(visiblityListener)
                        }
                        // Set only after addView, so the next call sees the view shown and refuses
                        // a second message.
                        fiamWindowManager.currentBinding = displayCallback
                    }
                }
                if (c10.binding.getConfig().animate) {
                    val fiamDisplay = c10.display
                    val animator = fiamDisplay.animator
                    val app = fiamDisplay.application
                    val animateView = c10.binding.getRootView()
                    // Starts hidden one measured height above its place, for example translationY
                    // -120 for a 120px view. SlideInListener takes over after the 1 ms move.
                    animateView.alpha = 0f
                    val animateView2 = animateView
                    animateView.measure(-2, -2)
                    val point = Point(
                        0,
                        -1 * animateView.measuredHeight
                    )
                    animateView2.animate()
                        .translationX(point.x.toFloat())
                        .translationY(point.y.toFloat())
                        .setDuration(1L)
                        .setListener(SlideInListener(animator, animateView2, app))
                }
            }
            11 -> {
                val c11 = target as RealtimeClient
                // Does nothing when a connection is not allowed.
                if (!c11.canConnect()) {
                } else {
                    val configs = c11.metadata.getBackoff()
                    val timestamp = Date(c11.clock.currentTimeMillis())
                    // Before the backoff end time, the connection attempt is deferred to
                    // retryConnection.
                    if (timestamp.before(configs.backoffEndTime)) {
                        c11.retryConnection()
                    } else {
                        val b = c11.installations
                        val installations: Installations = b as Installations
                        val complete = installations.requestId()
                        val fetchedConfigs = installations.requestToken()
                        // whenAllComplete finishes even if the id or token task fails, so the
                        // continuation always runs and must check each result.
                        val checkCalls = Tasks.whenAllComplete(complete, fetchedConfigs)
                        val appData = androidx.transition.a_2(c11, complete, fetchedConfigs, 12)
                        val executor = c11.executor
                        val continuation = checkCalls.continueWithTask(executor, appData)
                        val filtered = Tasks.whenAllComplete(continuation)
                        val apply = ResultHandler(2, c11, continuation)
                        filtered.continueWith(executor, apply)
                    }
                }
            }
            13 -> {
                val c13 = target as AsyncSink
                try {
                    // Writes only when bytes are buffered. Each close below has its own try, so
                    // one IOException does not skip the others. Every failure goes to the
                    // exception handler.
                    if (c13.sink != null && c13.buffer.size() > 0L) c13.sink!!.write(
                        c13.buffer,
                        c13.buffer.size()
                    )
                } catch (e: IOException) {
                    (c13.exceptionHandler as ClientTransport).onException(
                        e
                    )
                }
                c13.buffer.close()
                try {
                    if (c13.sink != null) c13.sink!!.close()
                } catch (e: IOException) {
                    (c13.exceptionHandler as ClientTransport).onException(
                        e
                    )
                }
                try {
                    if (c13.socket != null) c13.socket!!.close()
                } catch (e: IOException) {
                    (c13.exceptionHandler as ClientTransport).onException(
                        e
                    )
                }
            }
            else -> {
                // Any type not listed above, including 12, lands here.
                val c = target as ClientTransport
                c.serialExecutor.execute(c.frameHandler)
                synchronized(c.lock) {
                    // The limit is lifted and pending streams started under one lock, so every
                    // queued stream can start.
                    c.maxConcurrentStreams = Int.MAX_VALUE
                    c.startPendingStreams()
                }
            }
        }
    }
}
