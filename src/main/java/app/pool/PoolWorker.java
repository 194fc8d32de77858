/*
 * Runs one pool thread that repeatedly fetches a task, either through the pool's retriever or by
 * polling its work queue directly, and then runs it. The atomic state is 2 while fetching, 1 while
 * a task runs and 0 in between. When a fetch finds nothing, or on every round when the queue is
 * polled directly, the pool decides through retireWorker whether this worker stops; a refusal
 * keeps it looping. Exceptions from tasks go to the pool's exceptionHandler and other throwables
 * to its errorHandler.
 */
package app.pool;

import java.util.concurrent.atomic.AtomicInteger;
import queues.Queues;
import kotlin.jvm.functions.Function0;

public final class PoolWorker implements Runnable {

    public final WorkerPool pool;

    public final AtomicInteger state;

    public volatile boolean running;

    /**
     * Chooses between the pool's retriever, which may wait for work, and a single direct poll of
     * the work queue.
     */
    public volatile boolean useRetriever;

    public final Thread thread;

    /**
     * Holds the fetched or running task; it is cleared after each run, and the interrupt handling
     * reads it to decide whether to report.
     */
    public volatile Function0 task;

    public PoolWorker(final WorkerPool pool, final int id) {
        super();
        this.pool = pool;
        this.state = new AtomicInteger(0);
        this.running = true;
        this.useRetriever = true;
        // The thread comes from the pool's factory, given this worker, the pool name and the id;
        // it is started here unless the factory already started it.
        this.thread =
            (Thread) pool.threadFactory.invoke(this, pool.name, id);
        if (!this.thread.isAlive()) {
            this.thread.start();
        }
    }

    // Keeps swapping for as long as the compare-and-set succeeds
    public final void transition(int from, int to) {
        // Because from differs from to, the first success moves the state so the next compare
        // fails; the loop swaps at most once and does nothing when the state is not from.
        while (this.state.compareAndSet(from, to)) {
        }
    }

    @Override
    public final void run() {

        while (this.running) {

            this.transition(0, 2);

            try {

                if (this.useRetriever) {
                    this.task = (Function0) this.pool.retriever.get();
                } else {
                    this.task = (Function0) Queues.poll(
                        this.pool.workQueue);
                }

                // retireWorker without force may refuse to let the last worker go while tasks
                // remain queued; only when it agrees does the worker stop, interrupt its own
                // thread and call again with force, which finds it already removed and changes no
                // count.
                if ((!this.useRetriever || this.task == null) &&
                    this.pool.retireWorker(this, false)) {
                    this.running = false;
                    this.thread.interrupt();
                    this.pool.retireWorker(this, true);
                }
            } catch (InterruptedException ignored) {
                // An interrupted wait just ends this round
            } finally {
                this.transition(2, 0);
                if (this.useRetriever || !this.running) {
                } else {
                    // With direct polling and the worker still running, a pending interrupt is
                    // cleared so it does not carry into the task about to run.
                    Thread.interrupted();
                    if (!this.running) this.thread.interrupt();
                }
            }

            final Function0 t = this.task;
            if (t != null) {
                try {
                    this.transition(0, 1);
                    try {
                        t.invoke();
                    } finally {
                        this.transition(1, 0);
                    }
                } catch (Exception ex) {
                    // Tasks may throw InterruptedException without declaring it
                    if (ex instanceof InterruptedException) {
                        // An interrupt is reported only while a task is still assigned and the
                        // worker has not been stopped; interrupts during this worker's shutdown
                        // are dropped.
                        if (this.task != null && this.running) {
                            this.pool.exceptionHandler.invoke(ex);
                        }
                    } else {
                        this.pool.exceptionHandler.invoke(ex);
                    }
                } catch (Throwable ex) {
                    // Any other Error force-retires this worker, except a StackOverflowError,
                    // which leaves it in the pool; the error handler is told in both cases.
                    if (!(ex instanceof StackOverflowError)) {
                        this.pool.retireWorker(this, true);
                    }
                    this.pool.errorHandler.invoke(ex);
                } finally {
                    // Clears the interrupt flag and the task so neither carries into the next
                    // round.
                    Thread.interrupted();
                    this.task = null;
                }
            }
        }
    }
}
