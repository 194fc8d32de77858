/*
 * Coroutine block run with each list of locators, updating the no-result label in secondSlot. The
 * label is visible only when the list is empty. Its text is the initiate-search prompt while the
 * view model's query is null and the no-result message otherwise. create binds the list to a fresh
 * instance, and invoke runs it at once without suspending.
 */
package app.search;

import android.view.View;
import android.widget.TextView;

import in.ralmerio.mohit.bible.R;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;

import org.readium.r2.shared.publication.Locator;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;

public final class SearchEmptyStateUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object items;

    public final SearchFragment fragment;

    public SearchEmptyStateUpdater(SearchFragment fragment, Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
    }

    @Override 
    public final Continuation create(Object value, Continuation continuation) {
        SearchEmptyStateUpdater updater = new SearchEmptyStateUpdater(fragment, continuation);
        // A fresh instance per list keeps each emission's items separate.
        updater.items = value;
        return updater;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        // invokeSuspend runs inline, and Unit is returned whatever it produces.
        SearchEmptyStateUpdater updater = (SearchEmptyStateUpdater) create((List) value, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        updater.invokeSuspend(unit);
        return unit;
    }

    @Override 
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The list is read through the field set in create, not from the resume value.
        List<? extends Locator> items = (List) this.items;
        TextView textView = (TextView) fragment.binding.secondSlot;
        // Throws if the binding slot is null; the message names the view as the binding calls it.
        Intrinsics.checkNotNullExpressionValue(textView, "binding.noResultLabel");
        // GONE frees the label's layout space when results exist. The text is set even while
        // hidden, so an empty list shows initiate_search when query is null and no_result when it
        // is set.
        textView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        ((TextView) fragment.binding.secondSlot).setText(fragment.getViewModel().query == null ? R.string.initiate_search : R.string.no_result);
        return Unit.INSTANCE;
    }
}
