/*
 * Coroutine block that receives each ReaderResult. It scrolls the search list back to its first
 * row when the value equals Empty.instance and ignores every other value. create copies the block
 * with the incoming value, and invoke runs that copy at once.
 */
package app.search;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;

import reader.Empty;
import reader.ReaderResult;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;

public final class ScrollToTopCollector extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object readerResult;
    public final SearchFragment fragment;

    public ScrollToTopCollector(SearchFragment fragment, Continuation continuation) {
        // Arity two: the emitted value and the completion continuation.
        super(2, continuation);
        this.fragment = fragment;
    }

    @Override 
    public final Continuation create(Object value, Continuation continuation) {
        ScrollToTopCollector scrollToTopCollector = new ScrollToTopCollector(fragment, continuation);
        // Each call gets its own instance, so readerResult belongs to one emission and later
        // emissions cannot overwrite it.
        scrollToTopCollector.readerResult = value;
        return scrollToTopCollector;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        // Never suspends: invokeSuspend runs to completion inline, and its result is replaced by
        // Unit.
        ScrollToTopCollector scrollToTopCollector = (ScrollToTopCollector) create((ReaderResult) value, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        scrollToTopCollector.invokeSuspend(unit);
        return unit;
    }

    @Override 
    public final Object invokeSuspend(Object result) {
        // Rethrows if the resume value carries a failure; invoke passes Unit, so that path does
        // not throw.
        ResultKt.throwOnFailure(result);
        // fourthSlot is cast to RecyclerView; scrollToPosition jumps without animation.
        if (Intrinsics.areEqual((ReaderResult) readerResult, Empty.instance)) {
            ((RecyclerView) fragment.binding.fourthSlot
            ).scrollToPosition(0);
        }
        return Unit.INSTANCE;
    }
}
