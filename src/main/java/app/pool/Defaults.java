/*
 * Exposes a shared singleton instance and a static IndexedFunction constant created with the
 * argument 13.
 */
package app.pool;

import functions.IndexedFunction;

public final class Defaults {

    public static final Defaults INSTANCE = new Defaults();

    public static final IndexedFunction DEFAULT_LIMIT = new IndexedFunction(
        13);
}
