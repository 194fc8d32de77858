package app.pool;

import zc.a_2;

/**
 * Accepts a task to run; submit reports no result back to the caller.
 */
public interface TaskSink {

    void submit(a_2 task);
}
