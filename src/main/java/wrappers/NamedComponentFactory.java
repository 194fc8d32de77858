package wrappers;

import android.os.Trace;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Creates the component's instance with the component's own factory, inside a trace section
 * named after the component.
 */
public final class NamedComponentFactory implements ComponentFactory {
    public final String name;
    public final Component component;
    public final int kind;

    public NamedComponentFactory(String name, Component component, int kind) {
        this.name = name;
        this.component = component;
        this.kind = kind;
    }

    @Override
    public Object create(ComponentContainer container) {
        Trace.beginSection(this.name);
        try {
            return this.component.getFactory().create(container);
        } finally {
            Trace.endSection();
        }
    }
}
