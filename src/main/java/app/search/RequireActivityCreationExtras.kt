/*
 * Lazily supplies the host activity's default view-model creation extras; requireActivity throws
 * if the fragment is detached.
 */
package app.search

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class RequireActivityCreationExtras(private val fragment: Fragment) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras = fragment.requireActivity().defaultViewModelCreationExtras
}
