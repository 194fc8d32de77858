package app.pool;

import kotlin.jvm.functions.Function0;

/**
 * Runs a task on some pool.
 */
public interface Submitter {

    void execute(Function0 task);
}
