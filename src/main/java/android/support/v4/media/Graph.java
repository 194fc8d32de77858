package android.support.v4.media;

import inject.ModuleProvider;
import provide.ValueProvider;

/**
 * The graph built by di.GraphBuilder: c is the graph itself, d and e the memoized module values,
 * f the module's unmemoized value, g_3, h, i and j the memoized bindings.
 */
public final class p_2 {
    public p_2 c;
    public ValueProvider d;
    public ValueProvider e;
    public ModuleProvider f;
    public ValueProvider g_3;
    public ValueProvider h;
    public ValueProvider i;
    public ValueProvider j;
}
