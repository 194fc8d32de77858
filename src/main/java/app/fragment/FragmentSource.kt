/*
 * Supplies, by kind, an object taken from a fragment: the fragment itself, its host activity, its
 * arguments or the activity's ViewModelStore, with unlisted kinds also giving the host activity.
 */
package app.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import kotlin.jvm.internal.Lambda

class FragmentSource(val fragment: Fragment, val kind: Int) : Lambda<Any>(0),
    Function0<Any> {

    fun requireHostActivity(): FragmentActivity = fragment.requireActivity()

    override fun invoke(): Any = when (kind) {
        0, 1, 6, 7 -> fragment
        2, 3, 4, 8, 9, 10 -> requireHostActivity()
        // Kind 5 throws IllegalStateException when the fragment has no arguments.
        5 -> fragment.arguments ?: error("Fragment $fragment has null arguments")
        11 -> fragment.requireActivity().viewModelStore
        else -> requireHostActivity()
    }
}
