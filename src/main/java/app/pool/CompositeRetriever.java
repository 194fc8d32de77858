/*
 * Asks a list of retrievers in order for the next item and returns the first non-null one; an
 * empty list, or one where every retriever yields null, gives null.
 */
package app.pool;

import java.util.ArrayList;
import java.util.List;

public final class CompositeRetriever implements Retrievable {

    public final List retrievers;

    /**
     * The given list is stored as is, so later changes to it change which retrievers are asked.
     */
    public CompositeRetriever(final ArrayList retrievers) {
        super();
        this.retrievers = retrievers;
    }

    @Override
    public final Object get() throws InterruptedException {

        // An InterruptedException from any retriever ends the scan and propagates, so later
        // retrievers are not asked; an element that is not a Retrievable fails the cast.
        for (final Object element : retrievers) {

            final Retrievable retriever = (Retrievable) element;
            Object result = retriever.get();

            if (result != null) {
                return result;
            }
        }

        return null;
    }
}
