package app.filter

import app.descriptor.Descriptor
import app.lookup.DescriptorLookup
import app.mapping.Mappers

/**
 * Maps a descriptor to the key of its resolved name rather than of the descriptor itself.
 */
object DescriptorNameMapper : Function1<Descriptor, Any?> {
    override fun invoke(descriptor: Descriptor): Any? {
        val name = DescriptorLookup.resolve(descriptor)
        return Mappers.keyOf(name)
    }
}
