package app.filter

import app.descriptor.ValueDescriptor
import app.model.ValueImpl

object TypeGetter : Function1<ValueDescriptor, Any?> {
    /**
     * Throws ClassCastException unless the descriptor is a ValueImpl.
     */
    override fun invoke(descriptor: ValueDescriptor): Any? = (descriptor as ValueImpl).type
}
