/*
 * Sends tasks to one of two executors taken from a pool configuration, chosen once by mode: 1
 * picks the cached pool and any other value picks the fixed pool.
 */
package app.pool;

import kotlin.jvm.functions.Function0;

public final class TaskSubmitter implements TaskSink {

    public final int mode;

    public final Submitter submitter;

    public TaskSubmitter(final PoolConfig pools, final int mode) {
        super();
        this.mode = mode;
        // Mode 0 and any value other than 1 both fall to the default and use the fixed pool.
        switch (mode) {
            case 1: {

                this.submitter = pools.cachedPool;
                return;
            }
            default: {

                this.submitter = pools.fixedPool;
                return;
            }
        }
    }

    @Override
    public final void submit(final Function0 task) {
        final int mode = this.mode;
        final Submitter pool = this.submitter;
        // Both branches call execute on the executor chosen at construction, so the mode has no
        // further effect at this point.
        switch (mode) {
            case 0: {

                pool.execute(task);
                return;
            }
            default: {

                pool.execute(task);
                return;
            }
        }
    }
}
