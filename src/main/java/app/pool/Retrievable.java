/*
 * Source of the next work item, where null means nothing was found and any waiting may be
 * interrupted.
 */
package app.pool;

public interface Retrievable {
    Object get() throws InterruptedException;
}
