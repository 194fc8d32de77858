/*
 * Tests several small UI helpers on Robolectric activities and views, calling each helper through
 * its own public entry point rather than through app screens. Each test builds only what its
 * helper needs: an activity to serve as lifecycle owner, a bare View, a shared flow, or
 * MainActivity when an action bar is involved. Time and lifecycle are driven by hand, either by
 * rewinding a field or by stepping the activity controller and idling the main looper. The class
 * extends AppTest, so the app's Application runs under each test and Koin is stopped after it.
 */
package app.ui

import android.os.Looper
import android.util.Log
import android.view.View
import androidx.activity.ComponentActivity
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Observer
import app.ui.click.ClickListener
import app.ui.click.ListenerClickController
import `in`.ralmerio.ebookreader.AppTest
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.MutableSharedFlow
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The app's small UI helpers through their own entry points (part A, J161). */
class UiHelpersTest : AppTest() {

    @Test // J19
    fun singleLiveEventDeliversEachValueOnceAndWarnsOfASecondObserver() {
        // setup() takes the activity to resumed, so observers registered on it are active and a
        // set value reaches them at once.
        val owner = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val event = SingleLiveEvent()
        val got = ArrayList<Any?>()
        event.observe(owner, Observer<Any?> { got.add("first $it") })
        // This second registration is what must produce the WARN entry under the SingleLiveEvent
        // tag that the next line looks for.
        event.observe(owner, Observer<Any?> { got.add("second $it") })
        assertTrue(ShadowLog.getLogsForTag("SingleLiveEvent").any { it.type == Log.WARN })
        event.value = "x"
        // One entry with two observers registered shows the value went to whichever observer saw
        // it first and was not delivered to the other.
        assertEquals(1, got.size)
        // LiveData normally hands its current value to a newly active observer, so the size
        // staying at 1 shows a consumed value is not replayed.
        event.observe(owner, Observer<Any?> { got.add("late $it") })
        assertEquals(1, got.size)
    }

    @Test // J20
    fun debouncedClickDropsClicksWithin2500Ms() {
        var clicks = 0
        val listener = DebouncedClickListener { clicks++ }
        val view = View(Robolectric.buildActivity(ComponentActivity::class.java).get())
        listener.onClick(view)
        // The immediate second click falls inside the window and is dropped.
        listener.onClick(view)
        assertEquals(1, clicks)
        // Rewinding the stored time by 2501 puts the previous click one millisecond beyond the
        // 2500 ms window without waiting, so the next click counts.
        listener.lastClickTime -= 2501 // as if 2.5 s had passed
        listener.onClick(view)
        assertEquals(2, clicks)
    }

    @Test // J21
    fun windowHelpersLayOutBehindTheBarsAndPadByTheInsets() {
        // MainActivity is needed here rather than a bare ComponentActivity, because the expected
        // top padding reads its support action bar.
        val activity = startMain(null)
        WindowUi.setImmersive(activity)
        // An exact match: the decor view must carry these three layout flags and no others, so
        // content is laid out behind the status and navigation bars.
        assertEquals(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION,
            activity.window.decorView.systemUiVisibility
        )
        val view = View(activity)
        // Each side gets a different inset (left 1, top 2, right 3, bottom 4), so a side copied to
        // the wrong edge would show.
        val insets = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 2, 3, 4)).build()
        WindowUi.applyInsetsPadding(view, insets.toWindowInsets()!!, activity)
        // The top also clears the action bar: with a bar 56 px high the expected paddings would be
        // 1, 58, 3, 4.
        assertEquals(listOf(1, activity.supportActionBar!!.height + 2, 3, 4), listOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom))
    }

    @Test // J22
    fun collectsOnlyWhileStarted() {
        // create() alone leaves the lifecycle at CREATED, so the observer is attached before the
        // first start.
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        // The extra buffer lets tryEmit hand a value to an active collector without suspending;
        // with no subscriber an emitted value is simply dropped, since there is no replay.
        val flow = MutableSharedFlow<Any?>(extraBufferCapacity = 4)
        val got = ArrayList<Any?>()
        // The collector lambda takes two values and records only the first.
        controller.get().lifecycle.addObserver(JobLifecycleObserver(controller.get(), flow) { value: Any?, _: Any? -> got.add(value) })
        // Each step runs before its value is emitted: 1 after start, 2 after stop, 3 after
        // starting again.
        for ((value, step) in listOf<Pair<Int, () -> Any>>(1 to controller::start, 2 to controller::stop, 3 to controller::start)) {
            step()
            flow.tryEmit(value)
            // Idling the main looper lets the collecting coroutine take the value before the next
            // lifecycle step.
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf(1, 3), got) // 2 came while stopped
    }

    @Test // J161
    fun mergedClickListenerRunsTheWrappedListenerThenTellsTheController() {
        val view = View(Robolectric.buildActivity(ComponentActivity::class.java).get())
        val calls = ArrayList<Any?>()
        // The expected list shows the wrapped View.OnClickListener ran first with the view, then
        // the controller with the value 1.
        ClickListener(0, ListenerClickController { calls.add(it) }, View.OnClickListener { calls.add(it) }).onClick(view)
        assertEquals(listOf(view, 1), calls)
        val ref = Ref.ObjectRef<String>().apply { element = "page" }
        // With a Ref as third argument, the two-argument lambda receives the ref's element and the
        // clicked view.
        ClickListener(9, { value: Any?, clicked: Any? -> calls.add(listOf(value, clicked)) }, ref).onClick(view)
        // last() is used because calls still holds the two entries from the first click.
        assertEquals(listOf("page", view), calls.last())
    }
}
