package inject;

import provide.ValueProvider;

/**
 * Provides the module's value of the given kind (its index in the module), read on every get.
 */
public final class ModuleProvider implements ValueProvider {
    public final GraphModule module;
    public final int kind;

    public ModuleProvider(GraphModule module, int kind) {
        this.module = module;
        this.kind = kind;
    }

    @Override
    public Object get() {
        return this.module.provide(this.kind);
    }
}
