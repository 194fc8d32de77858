package app.filter

import app.checks.DescriptorChecks
import app.descriptor.Descriptor
import app.functions.SwitchingLambda
import app.lookup.DescriptorLookup
import app.model.MemberImpl

object ClassifierPredicate : Function1<Descriptor, Boolean> {
    override fun invoke(descriptor: Descriptor): Boolean {
        val state = FilterConstants.state
        // Throws ClassCastException for descriptors that are not MemberImpl.
        val classDescriptor = descriptor as MemberImpl
        // The candidate check runs first, so the lookup happens only for candidates.
        return DescriptorChecks.isCandidate(classDescriptor) &&
            DescriptorLookup.firstMatching(classDescriptor, SwitchingLambda(classDescriptor, 18)) != null
    }
}
