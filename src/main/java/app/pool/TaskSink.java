/*
 * Accepts a no-argument task for execution.
 */
package app.pool;

import kotlin.jvm.functions.Function0;

public interface TaskSink {

    void submit(Function0 task);
}
