/*
 * Tests a set of reusable helpers, one concern per test: a keyed parcel section, the app-wide
 * coroutine scope, a worker runner, content URI triggers, several LocationResolver instances set
 * up through constructor arguments or public fields, a themed check box and a circular progress
 * indicator. Robolectric supplies the Android classes, so parcels, resources, threads and the main
 * looper run as real code. The file-level suppression lets the tests reach members that Kotlin
 * would otherwise reject as not visible, such as the worker's future.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.library

import android.net.Uri
import android.os.Parcel
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.animation.AnimationUtils
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.SupportActionModeWrapper
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuWrapperICS
import androidx.core.graphics.ColorUtils
import androidx.core.widget.CompoundButtonCompat
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ProgressUpdater
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.work.driveWorkerToCompletion
import java.util.UUID
import androidx.work.impl.WorkManagerImpl
import app.collections.ArrayMapBase
import app.indicator.CircularIndicatorAnimator
import app.indicator.IndicatorDrawable
import app.indicator.IndicatorSpec
import app.location2.EmojiNode
import app.location2.FlatBufferTable
import app.location2.LocationResolver
import app.location2.b_2
import app.location2.g
import app.location2.j_2
import app.scope.AppScope
import app.ui.ThemedCheckBox
import app.work.ContentUriTrigger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import net.draberen.wahooshare.R
import net.draberen.wahooshare.WaterUpdateWorker
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.internal.connection.RealCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import parcel.ParcelSection
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import stubs.Host

/** What the library-like pieces offer a caller. */
@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    @Test
    fun aParcelSectionFindsFieldsByKey() {
        val parcel = Parcel.obtain()
        val writer = ParcelSection(parcel)
        // Each of keys 1, 2 and 3 is written as a key header followed by one int payload of key *
        // 100, so key 2 carries 200.
        for (key in 1..3) {
            writer.writeKey(key)
            parcel.writeInt(key * 100)
        }
        parcel.setDataPosition(0)
        // The 12 at offset 0 is what the writer has left there by the time key 3 is written, not
        // the placeholder that the last field keeps.
        assertEquals(12, parcel.readInt())
        parcel.setDataPosition(0)
        // A second section reads the same parcel from offset 0; seekKey moves the parcel's own
        // data position, which is why the plain parcel.readInt that follows sees the found field's
        // payload.
        val reader = ParcelSection(parcel)
        assertTrue(reader.seekKey(2))
        assertEquals(200, parcel.readInt())
        // After the 200 is read, the data position sits where field 3 begins, since field 2 holds
        // a single int, and the nested section records exactly that position as its start.
        val nested = reader.nest()
        assertEquals(parcel.dataPosition(), nested.start)
        // the last field keeps its placeholder length, and a key past it is not found
        var later: Boolean? = null
        // seekKey runs on a daemon thread joined for at most 5 seconds: if the search past the
        // last field never returned, later would stay null and the next assertion would fail
        // instead of hanging, and the daemon flag keeps a stuck thread from holding the JVM open.
        thread(isDaemon = true) { later = reader.seekKey(4) }.join(5_000)
        assertEquals(false, later)
        // Parcels come from a pool, so the obtained parcel is handed back when done.
        parcel.recycle()
    }

    @Test
    fun theAppScopeKeepsOtherWorkRunningWhenOneJobFails() = runBlocking {
        // The sibling only delays for 50 ms, so it is still running when the other job fails.
        val sibling = AppScope.scope.launch { delay(50) }
        // The handler absorbs the error so it does not reach the uncaught-exception path; the job
        // itself still fails, and under a plain Job parent that failure would cancel the whole
        // scope, the sibling with it.
        AppScope.scope.launch(CoroutineExceptionHandler { _, _ -> }) { error("fails") }.join()
        sibling.join()
        // Passing shows that a failing child leaves its siblings running, as a supervisor-style
        // parent does.
        assertTrue(!sibling.isCancelled)
    }

    @Test
    fun theWorkerRunnerCompletesTheWorkersFutureWithItsResultOrFailure() = runBlocking {
        // One single-thread executor serves as both the background and the task executor, and is
        // shut down at the end so its thread does not linger.
        val executor = java.util.concurrent.Executors.newSingleThreadExecutor()
        // Builds a CoroutineWorker whose doWork only runs the given block; both updaters throw
        // UnsupportedOperationException, so a block that reported progress or asked to run in the
        // foreground would fail.
        fun worker(work: suspend () -> ListenableWorker.Result) = object : CoroutineWorker(RuntimeEnvironment.getApplication(),
            WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor,
                WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
                ProgressUpdater { _, _, _ -> throw UnsupportedOperationException() },
                ForegroundUpdater { _, _, _ -> throw UnsupportedOperationException() })) {
            override suspend fun doWork() = work()
        }
        val succeeding = worker { ListenableWorker.Result.success() }
        // driveWorkerToCompletion is expected to run doWork and settle the worker's future; a
        // succeeding block leaves Result.success() in it.
        driveWorkerToCompletion(succeeding)
        assertEquals(ListenableWorker.Result.success(), succeeding.future.get())
        val failing = worker { throw IllegalStateException("no network") }
        driveWorkerToCompletion(failing)
        try {
            // A block that throws completes the future exceptionally, so get wraps the original
            // exception, message intact, in an ExecutionException; reaching fail would mean get
            // returned a value instead.
            failing.future.get()
            fail()
        } catch (e: java.util.concurrent.ExecutionException) {
            assertEquals("no network", e.cause!!.message)
        }
        executor.shutdown()
    }

    @Test
    fun contentUriTriggersAreEqualByUriAndFlag() {
        val uri = Uri.parse("content://media/external")
        // Two triggers built from the same Uri and flag are equal and hash alike, so they act as
        // one key in sets and maps; flipping only the flag makes them differ.
        assertEquals(ContentUriTrigger(uri, true), ContentUriTrigger(uri, true))
        assertEquals(ContentUriTrigger(uri, true).hashCode(), ContentUriTrigger(uri, true).hashCode())
        assertTrue(ContentUriTrigger(uri, true) != ContentUriTrigger(uri, false))
    }

    @Test
    fun theGraphSortPutsDependenciesFirstAndRefusesCycles() {
        // With argument 9 the resolver exposes its edges through second, a map from a node to the
        // list of nodes it depends on.
        val graph = LocationResolver(9)
        @Suppress("UNCHECKED_CAST")
        val edges = graph.second as ArrayMapBase<Any?, Any?>
        edges.put("app", arrayListOf<Any?>("ui", "net"))
        edges.put("ui", arrayListOf<Any?>("net"))
        val sorted = ArrayList<Any?>()
        // The result puts every dependency before the node that needs it: net before ui, and both
        // before app.
        graph.addSorted("app", sorted, HashSet())
        assertEquals(listOf("net", "ui", "app"), sorted)
        // Adding net → app closes the loop app → ui → net → app, so the same walk must now fail
        // with the cycle message; a fresh list and set keep nothing over from the first sort.
        edges.put("net", arrayListOf<Any?>("app"))
        try {
            graph.addSorted("app", ArrayList(), HashSet())
            fail()
        } catch (e: RuntimeException) {
            assertEquals("This graph contains cyclic dependencies", e.message)
        }
    }

    @Test
    fun theDispatcherForgetsAFinishedCallAndRefusesAnUnknownOne() {
        // With argument 8 the resolver's fourth field is an ArrayDeque of calls; the call is
        // placed there directly, so it counts as in flight without ever being executed or opening
        // a connection.
        val dispatcher = LocationResolver(8)
        val call = OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1/").build()) as RealCall
        @Suppress("UNCHECKED_CAST")
        (dispatcher.fourth as java.util.ArrayDeque<Any?>).add(call)
        // The first finishCall takes the call out of the deque; the second finds nothing and fails
        // with an AssertionError instead of passing quietly.
        dispatcher.finishCall(call)
        try {
            dispatcher.finishCall(call)
            fail()
        } catch (e: AssertionError) {
            assertEquals("Call wasn't in-flight!", e.message)
        }
    }

    @Test
    fun systemIdsAreStoredInWorkManagersDatabase() {
        Host.start()
        val request = OneTimeWorkRequest.Builder(WaterUpdateWorker::class.java).build()
        val workManager = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication())
        // Waiting on the enqueue result makes sure the request is stored before anything keyed by
        // its string id is written.
        workManager.enqueue(request).result.get()
        // The resolver is wired by hand: first is the work database and second is b_2 built over
        // it.
        val store = LocationResolver()
        store.first = workManager.workDatabase
        store.second = b_2(workManager.workDatabase)
        // Room refuses the main thread
        val found = ArrayList<g?>()
        thread {
            store.insertSystemIdInfo(g(0, 42, request.stringId))
            // The same string id with 0 returns the record just inserted, while with 1 it finds
            // nothing, so a lookup has to match both values; the miss adds null to found.
            found += store.getSystemIdInfo(j_2(request.stringId, 0))
            found += store.getSystemIdInfo(j_2(request.stringId, 1))
        }.join()
        assertEquals(listOf(g(0, 42, request.stringId), null), found)
    }

    @Test
    fun actionModeCallsReachTheFrameworkCallbackThroughReusedWrappers() {
        val context = RuntimeEnvironment.getApplication()
        val seen = ArrayList<Any>()
        // The wrapper's four fields are set by hand: the framework callback to forward to, the
        // context, an empty list and an empty map.
        val wrapper = LocationResolver()
        wrapper.first = object : ActionMode.Callback {
            // ArrayList.add returns true, so create and prepare both answer true; create records
            // the mode and the menu it is handed, prepare only the mode.
            override fun onCreateActionMode(mode: ActionMode, menu: Menu) = seen.add(mode).also { seen.add(menu) }
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = seen.add(mode)
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = true
            override fun onDestroyActionMode(mode: ActionMode) { seen.add(mode) }
        }
        wrapper.second = context
        wrapper.third = ArrayList<Any?>()
        wrapper.fourth = ArrayMapBase<Any?, Any?>()
        // A support ActionMode with no-op members is enough, because the test only checks what
        // kind of objects reach the framework callback.
        val mode = object : androidx.appcompat.view.ActionMode() {
            override fun setTitle(title: CharSequence?) {}
            override fun setTitle(resId: Int) {}
            override fun setSubtitle(subtitle: CharSequence?) {}
            override fun setSubtitle(resId: Int) {}
            override fun setCustomView(view: android.view.View?) {}
            override fun invalidate() {}
            override fun finish() {}
            override fun getMenu(): Menu = MenuBuilder(context)
            override fun getTitle(): CharSequence? = null
            override fun getSubtitle(): CharSequence? = null
            override fun getCustomView(): android.view.View? = null
            override fun getMenuInflater(): android.view.MenuInflater = android.view.MenuInflater(context)
        }
        // Each call gets a new MenuBuilder but the same support mode.
        wrapper.onCreateActionMode(mode, MenuBuilder(context))
        wrapper.onPrepareActionMode(mode, MenuBuilder(context))
        // The framework callback never sees the support types: the mode arrives as a
        // SupportActionModeWrapper and the menu as a MenuWrapperICS.
        assertTrue(seen[0] is SupportActionModeWrapper)
        assertTrue(seen[1] is MenuWrapperICS)
        // seen[0] comes from create and seen[2] from prepare; their being the same instance shows
        // the wrapper made for this mode on the first call is reused on the second.
        assertSame(seen[0], seen[2])
    }

    @Test
    fun anEmojiMetadataTableIndexesEachSequence() {
        // The buffer is little-endian, the byte order FlatBuffers use, and the helpers below write
        // with absolute puts that leave its position at 0, so root reads from the first byte.
        val buffer = ByteBuffer.allocate(96).order(ByteOrder.LITTLE_ENDIAN)
        fun ints(at: Int, vararg values: Int) = values.forEachIndexed { i, v -> buffer.putInt(at + 4 * i, v) }
        fun shorts(at: Int, vararg values: Int) = values.forEachIndexed { i, v -> buffer.putShort(at + 2 * i, v.toShort()) }
        ints(0, 12)                               // root: the list table
        shorts(4, 8, 8, 0, 4)                     // the list's vtable: field 1 at +4
        ints(12, 8, 4)                            // the list: its vtable, the vector
        ints(20, 2, 52 - 24, 64 - 28)             // two items
        shorts(32, 18, 12, 4, 0, 0, 0, 0, 0, 8)   // the items' vtable: id at +4, codepoints at +8
        ints(52, 20, 0x1F600, 76 - 60)
        ints(64, 32, 0x1F44D, 84 - 72)
        ints(76, 1, 0x1F600)
        ints(84, 2, 0x1F44D, 0x1F3FD)
        // The resolver is built from a typeface and the root table.
        val table = LocationResolver(Typeface.DEFAULT, FlatBufferTable.root(buffer))
        // The expected characters are the codepoints 0x1F600 and 0x1F44D, each turned into its
        // UTF-16 surrogate pair by Character.toChars, in item order.
        assertEquals(String(Character.toChars(0x1F600)) + String(Character.toChars(0x1F44D)), String(table.second as CharArray))
        val trie = table.third as EmojiNode
        // A sequence is found by walking one child per codepoint; walking 0x1F44D then 0x1F3FD
        // reaches a node whose data reports 2.
        assertNotNull(trie.get(0x1F600).data)
        assertEquals(2, trie.get(0x1F44D).get(0x1F3FD).data.b())
    }

    @Test
    fun aThemedCheckBoxTintsEachStateFromTheAppTheme() {
        // The check box is created in a context themed with the app theme, so every expected color
        // is resolved from that same theme.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        // resolveAttribute is told to follow references, so data holds the final color value
        // rather than a resource id.
        fun color(attr: Int) = TypedValue().also { context.theme.resolveAttribute(attr, it, true) }.data
        val surface = color(R.attr.colorSurface)
        // Sets the on-surface color's alpha to round(255 × alpha) and composites it over the
        // surface color, giving an opaque color: 0.54 gives alpha 138 and 0.38 gives alpha 97.
        fun onSurfaceAt(alpha: Double) = ColorUtils.compositeColors(
            ColorUtils.setAlphaComponent(color(R.attr.colorOnSurface), Math.round(255 * alpha).toInt()), surface)
        val box = ThemedCheckBox(context, null)
        // The tint list is read only after Material theme colors are switched on.
        box.setUseMaterialThemeColors(true)
        val tint = CompoundButtonCompat.getButtonTintList(box)!!
        val enabled = android.R.attr.state_enabled
        val checked = android.R.attr.state_checked
        assertEquals(color(R.attr.colorControlActivated), tint.getColorForState(intArrayOf(enabled, checked), 0))
        assertEquals(onSurfaceAt(0.54), tint.getColorForState(intArrayOf(enabled), 0))
        // Without state_enabled both checked and unchecked get the 38% color, so the disabled look
        // wins over checked.
        assertEquals(onSurfaceAt(0.38), tint.getColorForState(intArrayOf(checked), 0))
        assertEquals(onSurfaceAt(0.38), tint.getColorForState(intArrayOf(), 0))
    }

    @Test
    fun anIndicatorMovesItsSegmentsAlongTheMaterialCurvesAndTellsWhenTheLastPassEnds() {
        val context = RuntimeEnvironment.getApplication()
        // The spec's three colors play no part in the assertions, which look only at the start and
        // end fractions of the two values taken from animator.b.
        val animator = CircularIndicatorAnimator(context, IndicatorSpec(Color.RED, Color.GREEN, Color.BLUE))
        val drawable = IndicatorDrawable(animator)
        val ended = ArrayList<Drawable>()
        // The callback collects every drawable it is told has finished.
        animator.l(object : Animatable2Compat.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable) { ended += drawable }
        })
        // The drawable is shown first; the play time is then set to 900 ms directly rather than
        // waited for.
        drawable.setVisible(true, false)
        animator.animator.currentPlayTime = 900
        // curve evaluates an interpolator resource at a given input, so the expected fractions are
        // read from the resources rather than written as numbers, and the delta of 0 demands exact
        // equality.
        fun curve(id: Int, at: Float) = AnimationUtils.loadInterpolator(context, id).getInterpolation(at)
        val (first, second) = animator.b
        assertEquals(curve(R.animator.linear_indeterminate_line1_head_interpolator, 0f), first.startFraction, 0f)
        assertEquals(curve(R.animator.linear_indeterminate_line1_tail_interpolator, 0f), first.endFraction, 0f)
        assertEquals(curve(R.animator.linear_indeterminate_line2_head_interpolator, 567f / 850), second.startFraction, 0f)
        assertEquals(curve(R.animator.linear_indeterminate_line2_tail_interpolator, 1f), second.endFraction, 0f)
        // Together with the line above, this pins the second tail curve's value at input 1 to
        // exactly 1.
        assertEquals(1f, second.endFraction, 0f)
        // Hiding the drawable and then running the main looper for one second lets the end be
        // reported; exactly one end is recorded, and it carries the drawable, not the animator.
        drawable.setVisible(false, false)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf<Drawable>(drawable), ended)
    }
}
