/*
 * Click listener with two modes. Mode 0 dismisses the finished-download dialog and records that;
 * any other mode stores the clicked item position in the IntRef for a later confirm click to read.
 */
package explore

import android.content.DialogInterface

import `in`.ralmerio.ebookreader.explore.ExploreBooksFragment

import kotlin.jvm.internal.Ref

class ExploreDialogListener(private val datum1: Any, private val which: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (this.which) {
            0 -> {
                val fragment = datum1 as ExploreBooksFragment
                dialog?.dismiss()
                fragment.viewModel.analytics.track("Dismiss book after download from Explore page")
            }

            else -> {
                val selectedLanguage = datum1 as Ref.IntRef
                selectedLanguage.element = which
            }
        }
    }
}
