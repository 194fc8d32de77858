package di;

import inject.ModuleProvider;
import provide.ValueProvider;

/**
 * The graph built by di.GraphBuilder: graph is the graph itself, first and second the memoized
 * module values, third the module's unmemoized value, binding0 to binding3 the memoized bindings
 * of each kind.
 */
public final class Graph {
    public Graph graph;
    public ValueProvider first;
    public ValueProvider second;
    public ModuleProvider third;
    public ValueProvider binding2;
    public ValueProvider binding3;
    public ValueProvider binding0;
    public ValueProvider binding1;
}
