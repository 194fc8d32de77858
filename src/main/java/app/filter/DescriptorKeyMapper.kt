package app.filter

import app.descriptor.Descriptor
import app.mapping.Mappers

/**
 * Keys the descriptor itself, unlike DescriptorNameMapper, which keys its resolved name.
 */
object DescriptorKeyMapper : Function1<Descriptor, Any?> {
    override fun invoke(descriptor: Descriptor): Any? = Mappers.keyOf(descriptor)
}
