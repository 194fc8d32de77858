/*
 * Holds the providers and bindings of one built graph as public fields for other code to read; it
 * has no logic of its own.
 */
package di;

import inject.Binding;

import provide.ValueProvider;

public final class GraphHolder {
    public ValueProvider dataSource;
    public ValueProvider handle;
    public ValueProvider counter;

    public Binding resultA;
    public Binding resultB;
    public Binding resultC;
    public Binding resultD;
    public Binding resultE;
    public Binding resultF;
    public Binding resultG;
    public Binding resultH;
}
