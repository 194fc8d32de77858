/*
 * Builds a new Binding on every get() from its fixed kind and the current values of three other
 * providers, read in the order first, second, third, so each call sees fresh upstream values.
 */
package factory;

import inject.Binding;
import provide.ValueProvider;

/**
 * Makes a Binding of its kind from the current values of three providers.
 */
public final class CombinedFactory implements ValueProvider {
    public final ValueProvider first;
    public final ValueProvider second;
    public final ValueProvider third;
    public final int kind;

    public CombinedFactory(ValueProvider first, ValueProvider second, ValueProvider third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public Object get() {
        return new Binding(this.kind, this.first.get(), this.second.get(), this.third.get());
    }
}
