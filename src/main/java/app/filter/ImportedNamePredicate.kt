package app.filter

import app.checks.DescriptorChecks
import app.descriptor.Descriptor
import app.lookup.DescriptorLookup
import app.maps.MapUtils
import app.util.ResultUtils

/**
 * Passes only candidates whose name is in the matching set and that have a match found by
 * TypeMatchPredicate.
 */
object ImportedNamePredicate : Function1<Descriptor, Boolean> {
    override fun invoke(descriptor: Descriptor): Boolean {
        if (!DescriptorChecks.isCandidate(descriptor)) return false
        val state = DescriptorTypes.state
        if (!FilterSets.matchingNames.contains(descriptor.name)) return false
        val overridden = DescriptorLookup.firstMatching(descriptor, TypeMatchPredicate) ?: return false
        // A match without a signature rejects the descriptor.
        val signature = ResultUtils.signatureOf(overridden) ?: return false
        if (!FilterSets.knownSignatures.contains(signature)) {
            // The looked-up value is not used, but the lookup itself still runs
            val signatureDefault = MapUtils.getValue(signature, FilterSets.signatureDefaults) as SignatureDefault
            val nullDefault = SignatureDefault.NULL
        }
        // Signatures outside the known set still pass.
        return true
    }
}
