package app.filter

import app.descriptor.Descriptor
import app.util.ResultUtils

/**
 * True when the descriptor's signature is in the matching set.
 */
object MembershipPredicate : Function1<Descriptor, Boolean> {
    override fun invoke(descriptor: Descriptor): Boolean {
        val state = DescriptorTypes.state
        return FilterSets.matchingSignatures.contains(ResultUtils.signatureOf(descriptor))
    }
}
