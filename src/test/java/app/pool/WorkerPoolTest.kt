/*
 * Builds WorkerPool from a shared TaskQueue, yielding and sleeping retrievers and a worker
 * factory. It checks that the pool names its threads, that idle workers retire, and that listeners
 * pass values and errors through a submitter that runs them on the pool.
 */
package app.pool

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.*
import org.junit.Test

/** The kept worker pool (J148). */
class WorkerPoolTest {
    /**
     * The pool and both retrievers share this one queue.
     */
    private val queue = TaskQueue()

    private fun pool(threads: Int) = WorkerPool(
        "reader-io", threads, FailureHandler(), FailureHandler(), queue,
        CompositeRetriever(arrayListOf(YieldingRetrieverFactory().create(queue), SleepingRetrieverFactory().create(queue))),
        WorkerFactory()
    )

    @Test // J148
    fun runsTasksOnNamedPoolThreadsAndRetiresIdleWorkers() {
        // A pool with zero threads is rejected.
        assertThrows(IllegalArgumentException::class.java) { pool(0) }
        val pool = pool(2)
        val names = LinkedBlockingQueue<String>()
        repeat(3) { pool.submit { names.add(Thread.currentThread().name) } }
        // Each task runs on a thread named after the pool with suffix 1 or 2.
        repeat(3) { assertTrue(names.poll(5, TimeUnit.SECONDS)!!.matches(Regex("reader-io-[12]"))) }
        val deadline = System.currentTimeMillis() + 10_000
        // The loop polls for up to ten seconds for idle workers to retire.
        while (pool.activeCount.get() > 0 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(0, pool.activeCount.get())
    }

    @Test // J148
    fun listenersForwardValuesAndErrorsThroughThePool() {
        val pool = pool(1)
        val submitter = TaskSubmitter(PoolConfig(Submitter { pool.submit(it) }, Submitter { pool.submit(it) }), 0)
        val got = LinkedBlockingQueue<Any>()
        ForwardingListener(submitter) { got.add("value $it") }.apply { onValue(1); onError(2) }
        PostingListener(submitter) { got.add("error $it") }.apply { onValue(3); onError(4) }
        // Only value 1 and error 4 arrive, so ForwardingListener passes only values and
        // PostingListener only errors. The final short poll confirms nothing else follows.
        assertEquals(setOf("value 1", "error 4"), setOf(got.poll(5, TimeUnit.SECONDS), got.poll(5, TimeUnit.SECONDS)))
        assertNull(got.poll(200, TimeUnit.MILLISECONDS))
    }
}
