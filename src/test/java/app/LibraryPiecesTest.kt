/*
 * Drives small library classes through their own entry points rather than through screens:
 * parcelled speed segments, session values and a suspend wait on a subscriber's mutex, preference
 * flow collectors, continuation classes resumed by hand, drawable wrappers, Koin scopes, a
 * ModeHandler whose behaviour depends on an integer or object mode, an SSL server socket creator,
 * a memoizing graph builder, pager listeners and lambdas that switch on a kind number. Each test
 * builds its object directly and checks the returned values, the exceptions thrown or the side
 * effects. The resumes helper calls a continuation's invokeSuspend by reflection with a marker
 * value, then checks that the continuation re-entered its method, went back into a negative label
 * and kept the marker in a field.
 */
package app

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.preferencesOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdSessionFlags
import app.continuation.*
import app.core.ScopeRegistry
import app.core.SslServerSocketCreator
import app.datastore.*
import app.datastore.PropertyRefs.preferenceDataStore
import app.drawables.DrawableResourceWrapper
import app.functions.SwitchingLambda
import app.library.DefaultModuleProvider
import app.library.ImportContinuation
import app.library.LibraryRepository
import app.search.LocatorPagingSource
import app.search.SearchContinuation
import app.session.*
import app.slowmotion.SlowMotionData
import app.slowmotion.SpeedSegment
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import di.GraphBuilder
import flow.ReaderFlowCollector
import gif.AnimatedDrawable
import inject.Binding
import inject.GraphModule
import `in`.ralmerio.ebookreader.AppTest
import `in`.ralmerio.ebookreader.Application
import `in`.ralmerio.ebookreader.opds.GridAutoFitLayoutManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.util.AbstractMap.SimpleEntry
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLServerSocket
import javax.net.ssl.SSLServerSocketFactory
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import links.ModeHandler
import org.junit.Assert.*
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.readium.r2.navigator.pager.*
import org.readium.r2.shared.publication.*
import org.robolectric.RuntimeEnvironment
import reader.EmitContinuation
import reader.LoadBookContinuation
import reader.ReaderInitData
import reader.ReaderViewModel
import reader.RepositoryStepContinuation
import transport.ReadBuffer
import values.FieldSource
import values.FlagSource
import wrappers.NamedComponentFactory

/** The library-internal pieces kept in the tree, through their own entry points (part J). */
class LibraryPiecesTest : AppTest() {
    /**
     * Cast to the app's Application class to reach its preferenceDataStore, readerRepository and
     * initEssentialModules.
     */
    private val application get() = RuntimeEnvironment.getApplication() as Application
    /**
     * Read on every access, so each test sees the Koin container that is current for it.
     */
    private val koin get() = GlobalContext.get()

    @Test // J150
    fun slowMotionSegmentsAreValidatedAndParcelled() {
        // The first segment ends where the second starts (100), which is accepted; the parcel
        // round trip must give back an equal object.
        val data = SlowMotionData(arrayListOf(SpeedSegment(0, 100, 2), SpeedSegment(100, 200, 4)))
        val parcel = Parcel.obtain()
        data.writeToParcel(parcel, 0)
        // Rewinds the parcel, otherwise createFromParcel would start reading at the end of what
        // was written.
        parcel.setDataPosition(0)
        assertEquals(data, SlowMotionData.CREATOR.createFromParcel(parcel))
        assertEquals("SlowMotion: segments=[Segment: startTimeMs=0, endTimeMs=100, speedDivisor=2, Segment: startTimeMs=100, endTimeMs=200, speedDivisor=4]", data.toString())
        // Overlapping segments (0 to 100 and 50 to 150) are rejected, and so is a segment whose
        // start equals its end (500 to 500).
        assertThrows(IllegalArgumentException::class.java) { SlowMotionData(arrayListOf(SpeedSegment(0, 100, 1), SpeedSegment(50, 150, 1))) }
        assertThrows(IllegalArgumentException::class.java) { SpeedSegment(500, 500, 1) }
    }

    @Test // J151
    fun sessionValuesAndTheWaitForEverySubscriber() = runBlocking {
        assertEquals(SessionDetails("s1"), SessionDetails("s1"))
        // The hash is the session id's own hash, as for a data class with that one property.
        assertEquals(listOf("s1".hashCode(), "SessionDetails(sessionId=s1)"), SessionDetails("s1").let { listOf(it.hashCode(), it.toString()) })
        val mutex = Mutex()
        val dependency = Dependency(mutex)
        // With a null subscriber the hash is 31 times the mutex's hash plus 0; for a mutex hash of
        // 2 that is 62.
        assertEquals(listOf(mutex.hashCode() * 31, "Dependency(mutex=$mutex, subscriber=null)"), listOf(dependency.hashCode(), dependency.toString()))
        val subscriber = object : app.session.SessionSubscriber {}
        dependency.subscriber = subscriber
        // The mutex is locked first so getSubscribers has to suspend; UNDISPATCHED runs the async
        // body at once up to that suspension, so it is already waiting when the unlock releases
        // it.
        mutex.lock()
        val waiting = async(start = CoroutineStart.UNDISPATCHED) { SessionDependencies(mapOf(SdkType.CRASHLYTICS to dependency)).getSubscribers() }
        mutex.unlock()
        assertEquals(mapOf(SdkType.CRASHLYTICS to subscriber), waiting.await())
        // A free mutex with no subscriber set makes getSubscribers throw, naming the SDK type in
        // the message.
        val missing = assertThrows(IllegalStateException::class.java) {
            runBlocking { SessionDependencies(mapOf(SdkType.PERFORMANCE to Dependency(Mutex()))).getSubscribers() }
        }
        assertEquals("Subscriber PERFORMANCE has not been registered.", missing.message)
    }

    @Test // J152
    fun preferenceCollectorKindsAndTheNamedDataStore() = runBlocking {
        val out = ArrayList<Any?>()
        val sink = FlowCollector<Any?> { out.add(it) }
        // Kind 0 turns the Preferences into a PreferenceValue holding the value key's string, "v".
        PreferenceCollector(sink, null, 0).emit(preferencesOf(PreferenceKeys.valueKey to "v"))
        val action: suspend (Any?) -> Any? = { out.add("action $it") }
        // Kind 1 passes the item to the action first and then emits it, giving "action x" before
        // "x".
        PreferenceCollector(sink, action, 1).emit("x")
        val index = Ref.IntRef().apply { element = Int.MAX_VALUE }
        // Kind 2 emits IndexedValue with the shared counter, here Int.MAX_VALUE; after that the
        // counter has no valid next index, so the second emit throws ArithmeticException instead
        // of handing out a negative index.
        PreferenceCollector(sink, index, 2).emit("last")
        assertThrows(ArithmeticException::class.java) { runBlocking { PreferenceCollector(sink, index, 2).emit("over") } }
        // Of the subscription counts 0, 1 and 2 fed in, exactly one START comes out.
        val started = PreferenceCollector(Ref.BooleanRef(), sink)
        for (count in listOf(0, 1, 2)) started.emit(count)
        assertEquals(listOf(PreferenceValue("v"), "action x", "x", IndexedValue(Int.MAX_VALUE, "last"), SharingCommand.START), out)
        // Writing through the extension-property DataStore creates its file,
        // datastore/preference.preferences_pb under filesDir, which proves the store's name.
        application.preferenceDataStore.edit { it[PreferenceKeys.valueKey] = "stored" }
        assertTrue(File(application.filesDir, "datastore/preference.preferences_pb").exists())
    }

    @Test // J153
    fun sessionContinuationsResumeTheirCallsWithTheResult() {
        // Handing a plain value to invokeSuspend returns it unchanged, and each of the four
        // continuations keeps label 0 (resultLabel on the first two).
        val store = SessionStore()
        val session = Session(store)
        val load = SuspendLoadContinuation(session, null)
        val save = SuspendSaveContinuation(session, null)
        val dispatch = SuspendDispatchContinuation(session, null)
        val read = SuspendReadContinuation(store, null)
        assertEquals(listOf("loaded", "saved", "dispatched", "read"),
            listOf(load.invokeSuspend("loaded"), save.invokeSuspend("saved"), dispatch.invokeSuspend("dispatched"), read.invokeSuspend("read")))
        assertEquals(listOf(0, 0, 0, 0), listOf(load.resultLabel, save.resultLabel, dispatch.label, read.label))
    }

    @Test // J154
    fun drawableWrappersHandOutCopiesAndMeasure() {
        // A 100 by 50 ARGB_8888 bitmap takes 4 bytes a pixel, 100 * 50 * 4 = 20000, the size the
        // wrapper must report.
        val bitmap = BitmapDrawable(application.resources, Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888))
        val wrapper = DrawableResourceWrapper(bitmap, 0)
        // get hands out a new drawable over the same Bitmap, so a caller's bounds or state changes
        // leave the wrapped drawable alone.
        val copy = wrapper.get() as BitmapDrawable
        assertNotSame(bitmap, copy)
        assertSame(bitmap.bitmap, copy.bitmap)
        assertEquals(listOf(BitmapDrawable::class.java, 20000), listOf(wrapper.resourceClass, wrapper.size))
        // Kind 1 reports AnimatedDrawable as its resource class, so initializing it around a
        // BitmapDrawable ends in a ClassCastException.
        assertEquals(AnimatedDrawable::class.java, DrawableResourceWrapper(bitmap, 1).resourceClass)
        assertThrows(ClassCastException::class.java) { DrawableResourceWrapper(bitmap, 1).initialize() }
        // A null drawable is rejected already in the constructor.
        assertThrows(NullPointerException::class.java) { DrawableResourceWrapper(null, 0) }
    }

    @Test // J155, J164
    fun rootScopeAndDefaultKoinGiveTheAppsSingles() {
        // The registry's root scope is Koin's root, id "_root_", and singles resolved through it
        // are the very instances koin.get returns.
        val registry = ScopeRegistry(koin)
        assertEquals("_root_", registry.rootScope.id)
        assertSame(koin.get<AdSessionFlags>(), registry.rootScope.get<AdSessionFlags>(AdSessionFlags::class, null, null))
        assertSame(koin, DefaultModuleProvider().koin)
    }

    @Test // J156
    fun modeHandlerBehavesPerMode() {
        // One named component and one from Component.of; processRegistrar wraps only the named
        // one's factory in NamedComponentFactory, which still creates "made".
        val registrar = ComponentRegistrar {
            listOf(Component.builder(String::class.java).name("named").factory { "made" }.build(), Component.of("plain", String::class.java))
        }
        @Suppress("UNCHECKED_CAST")
        val components = ModeHandler().processRegistrar(registrar) as List<Component<*>>
        assertTrue(components[0].factory is NamedComponentFactory && components[0].factory.create(null) == "made")
        assertFalse(components[1].factory is NamedComponentFactory)
        // Modes 22 and 5 each create an ExecutorService whose first thread carries a mode-specific
        // name ending in 0; release with the same mode shuts that pool down.
        for ((mode, name) in listOf(22 to "grpc-default-executor-0", 5 to "grpc-okhttp-0")) {
            val pool = ModeHandler(mode).create() as ExecutorService
            assertEquals(name, pool.submit<String> { Thread.currentThread().name }.get())
            ModeHandler(mode).release(pool)
            assertTrue(pool.isShutdown)
        }
        // A fake buffer: every unsigned byte reads as 200, readBytes fills the requested range
        // with 1s and copyTo writes zeros.
        val buffer = object : ReadBuffer {
            override fun readUnsignedByte() = 200
            override fun readBytes(destOffset: Int, dest: ByteArray, length: Int) = dest.fill(1, destOffset, destOffset + length)
            override fun copyTo(out: OutputStream, length: Int) = out.write(ByteArray(length))
        }
        val copied = ByteArrayOutputStream()
        // Mode 19 returns the single byte read (200), mode 20 copies 10 bytes into a 14-byte array
        // from offset 4 and gives 14, and mode 5 copies 3 bytes to the stream and gives 0.
        assertEquals(listOf(200, 14, 0), listOf(ModeHandler(19).readInto(buffer, 0, null, 0), ModeHandler(20).readInto(buffer, 10, ByteArray(14), 4), ModeHandler(5).readInto(buffer, 3, copied, 0)))
        assertEquals(3, copied.size())
        // Modes 1 to 4 create a LinkedHashSet, an ArrayList, a ConcurrentHashMap and a
        // LinkedHashMap in that order.
        assertEquals(listOf(LinkedHashSet::class, ArrayList::class, ConcurrentHashMap::class, LinkedHashMap::class), (1..4).map { ModeHandler(it).createContainer()::class })
        val flags = object : FlagSource {
            override fun flag() = true
            override fun count() = 3
        }
        val field = object : FieldSource {
            override fun isSet() = false
            override fun size() = 7
        }
        // With an object as mode, getFlag and getCount read FlagSource's flag and count; with mode
        // 5 they read FieldSource's isSet and size instead.
        assertEquals(listOf(true, 3, false, 7), listOf(ModeHandler(Any()).getFlag(flags), ModeHandler(Any()).getCount(flags), ModeHandler(5).getFlag(field), ModeHandler(5).getCount(field)))
        assertEquals(listOf(443, false, true), listOf(ModeHandler().defaultPort, ModeHandler(25).test(null), ModeHandler(5).test(null)))
        assertEquals(listOf("service config is unused", "grpc-default-executor"), listOf(ModeHandler(16).toString(), ModeHandler(22).toString()))
        // The two-argument constructor keeps modes 12 and 28 but stores 8 for both 16 and 30.
        assertEquals(listOf(12, 28, 8, 8), listOf(12, 28, 16, 30).map { ModeHandler(it, 0).mode })
    }

    @Test // J157
    fun sslServerSocketInServerModeWithoutClientAuth() {
        // The creator combines the given factory and protocol list; create must give a server-mode
        // socket without client authentication, enabled for the listed protocols only.
        val creator = SslServerSocketCreator().apply {
            // The JDK's provider: it supports more protocols (SSLv3) than it enables by default.
            socketFactory = SSLContext.getInstance("TLS", "SunJSSE").apply { init(null, null, null) }.serverSocketFactory
            enabledProtocols = arrayOf("TLSv1.2")
        }
        (creator.create() as SSLServerSocket).use {
            assertArrayEquals(arrayOf("TLSv1.2"), it.enabledProtocols)
            assertFalse(it.useClientMode || it.needClientAuth || it.wantClientAuth)
        }
        // With no protocol list, create must leave the factory's own defaults, read from a socket
        // made directly by the same factory.
        creator.enabledProtocols = null
        val defaults = (creator.socketFactory as SSLServerSocketFactory).createServerSocket().use { (it as SSLServerSocket).enabledProtocols }
        (creator.create() as SSLServerSocket).use { assertArrayEquals(defaults, it.enabledProtocols) }
    }

    @Test // J158
    fun graphBuilderNeedsItsModuleAndMemoizesTheBindings() {
        // Building without a source fails fast with a message naming the missing module.
        assertEquals("inject.GraphModule must be set", assertThrows(IllegalStateException::class.java) { GraphBuilder().build() }.message)
        // The module gets "a", "c", "b", yet the kind-2 binding holds first "a", second "b", third
        // "c", so the builder reorders the arguments.
        val graph = GraphBuilder().apply { source = GraphModule("a", "c", "b") }.build()
        assertSame(graph, graph.graph)
        val binding = graph.binding2.get() as Binding
        assertEquals(listOf(2, "a", "b", "c"), listOf(binding.kind, binding.first, binding.second, binding.third))
        // A second get returns the same Binding, so the provider builds it only once.
        assertSame(binding, graph.binding2.get())
        assertEquals(listOf(3, 0, 1), listOf(graph.binding3, graph.binding0, graph.binding1).map { (it.get() as Binding).kind })
    }

    @Test // J160
    fun pagerListenersForwardToThePageFragments() {
        val view = View(application)
        val insets = WindowInsetsCompat.Builder().build()
        // Kind 0 expects a CBZ page fragment and kind 1 an EPUB one; both hand the insets back
        // unchanged, while a plain Fragment fails the cast.
        assertSame(insets, FragmentCallbackDispatcher(R2CbzPageFragment(), 0).onApplyWindowInsets(view, insets))
        assertSame(insets, FragmentCallbackDispatcher(R2EpubPageFragment(), 1).onApplyWindowInsets(view, insets))
        assertThrows(ClassCastException::class.java) { FragmentCallbackDispatcher(Fragment(), 0).onApplyWindowInsets(view, insets) }
        // Kind 0 leaves the long click unconsumed, kind 1 consumes it.
        assertEquals(listOf(false, true), listOf(PageLongClickListener(0).onLongClick(view), PageLongClickListener(1).onLongClick(view)))
    }

    @Test // J162
    fun lambdaLeftoversPrintSelfReferencesAndCollect() {
        val collection = object : AbstractList<Any?>() {
            override val size = 0
            override fun get(index: Int) = throw IndexOutOfBoundsException()
        }
        // Kind 11 renders each element, writing "(this Collection)" where the element is the
        // collection itself.
        assertEquals(listOf("(this Collection)", "a"), listOf(collection, "a").map { SwitchingLambda(collection, 11).invoke(it) })
        val map = object : AbstractMap<Any?, Any?>() {
            override val entries = emptySet<Map.Entry<Any?, Any?>>()
        }
        // Kind 12 renders an entry as key=value, writing "(this Map)" on whichever side holds the
        // map.
        assertEquals(listOf("(this Map)=v", "k=(this Map)"), listOf(SimpleEntry(map, "v"), SimpleEntry("k", map)).map { SwitchingLambda(map, 12).invoke(it) })
        val list = arrayListOf<Any?>("a")
        // Kind 13 adds its argument to the list it wraps.
        SwitchingLambda(list, 13).invoke("b")
        assertEquals(listOf("a", "b"), list)
    }

    /** Resumes [continuation], which re-enters [method] with itself; returns what that call gave. */
    private fun resumes(method: String, continuation: Any): Any? {
        // A resumed method may throw on the state it finds; a frame of the named method in the
        // cause's stack proves the continuation re-entered it, and the result is then null.
        val result = try {
            continuation.javaClass.getMethod("invokeSuspend", Any::class.java).invoke(continuation, "resumed")
        } catch (e: InvocationTargetException) {
            assertTrue(e.cause!!.stackTrace.any { it.methodName == method })
            null
        }
        // Re-entry sets the label's sign bit, so a negative label shows the method was called
        // again with this continuation.
        assertTrue(continuation.javaClass.getField("label").getInt(continuation) < 0)
        // The marker result must sit in one of the continuation's public fields.
        assertTrue(continuation.javaClass.fields.any { it.get(continuation) == "resumed" })
        return result
    }

    @Test // J163
    fun deadContinuationsReenterTheirCalls() {
        // The essential modules give Koin the LibraryRepository and the reader's dependencies that
        // these continuations need.
        application.initEssentialModules()
        val library = koin.get<LibraryRepository>()
        val done = Continuation<Any?>(EmptyCoroutineContext) {}
        // Re-entering importBooks this way gives an empty list.
        assertEquals(emptyList<Any>(), resumes("importBooks", ImportContinuation(library, done)))
        resumes("loadBook", app.library.LoadBookContinuation(library, done))
        resumes("loadPublication", LoadBookContinuation(application.readerRepository, done))
        resumes("openBook", RepositoryStepContinuation(application.readerRepository, done))
        // A publication with only a title is enough to construct the ReaderViewModel that the flow
        // collector needs.
        val book = ReaderInitData("b1", Publication(Manifest(Metadata(localizedTitle = LocalizedString("Psalms")))), null, null)
        val reader = ReaderViewModel(book, koin.get(), koin.get(), koin.get(), koin.get(), koin.get<storage.BookStore>())
        resumes("emit", EmitContinuation(ReaderFlowCollector(reader), done))
        resumes("load", SearchContinuation(LocatorPagingSource(null), done))
    }

    @Test // J165
    fun autoFitGridKeepsOneColumnWithoutAColumnWidth() {
        val list = RecyclerView(application)
        // The layout manager's no-argument constructor is not public, hence the reflection; it
        // gets no column width.
        list.layoutManager = GridAutoFitLayoutManager::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 0
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = throw UnsupportedOperationException()
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        val exactly = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY)
        // Measuring and laying out at exactly 300 by 300 with no items must still leave one
        // column.
        list.measure(exactly, exactly)
        list.layout(0, 0, 300, 300)
        assertEquals(1, (list.layoutManager as GridAutoFitLayoutManager).spanCount)
    }
}
