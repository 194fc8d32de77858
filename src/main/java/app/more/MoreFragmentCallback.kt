/*
 * Observer that carries out view-model events on a MoreFragment, with the action picked by a type
 * code. Code 0 launches an Intent, code 1 shows the paywall, and any other code navigates. Each
 * branch casts the observed value to the type it expects, so the observer must be attached to
 * LiveData carrying that type. Nothing runs when the fragment has no context, no view or an
 * activity of another type.
 */
package app.more

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.navigation.NavDirections
import androidx.navigation.Navigation
import logging.AppLogFlag
import timber.log.Timber
import `in`.ralmerio.ebookreader.MainActivity
import `in`.ralmerio.ebookreader.more.MoreFragment
import kotlin.jvm.internal.Lambda

class MoreFragmentCallback(receiver: MoreFragment, type: Int) :
    Lambda<Unit>(1),
    Observer<Any?>,
    Function1<Any?, Unit> {
  val actionType = type
  val fragment: MoreFragment = receiver

  // Observed LiveData values are handed to invoke.
  override fun onChanged(value: Any?) = invoke(value)

  override fun invoke(it: Any?) {
    when (actionType) {
      0 -> {
        val intent = it as Intent
        val context = fragment.context
        // The context is null while the fragment is detached; the intent is then dropped and an
        // error is logged.
        if (context != null) {
          fragment.settings.value.launchIntent(context, intent)
        } else {
          val e = Throwable("Could not launch activity intent")
          if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.e(e)
        }
      }

      1 -> {
        // The safe cast makes this do nothing when the host is not a MainActivity or is absent.
        val activity = fragment.activity as? MainActivity
        activity?.showPaywall()
      }

      else -> {
        val direction = it as NavDirections
        val view = fragment.view
        // The view is null once it has been destroyed, and navigation is then skipped.
        if (view != null) {
          // The action id and arguments are passed on with no navigation options.
          Navigation.findNavController(view).navigate(direction.actionId, direction.arguments, null)
        }
      }
    }
  }
}
