package app.filter

import app.descriptor.Descriptor
import app.descriptor.MethodDescriptor
import app.util.ResultUtils

object TypeMatchPredicate : Function1<Descriptor, Boolean> {
    override fun invoke(descriptor: Descriptor): Boolean {
        // Only method descriptors can match; all others are rejected before the signature lookup.
        if (descriptor !is MethodDescriptor) return false
        val state = DescriptorTypes.state
        return FilterSets.matchingSignatures.contains(ResultUtils.signatureOf(descriptor))
    }
}
