// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.navigator.util.BaseActionModeCallback (no Readium artifact is served).
package org.readium.r2.navigator.util

import android.view.ActionMode
import android.view.Menu

/** An [ActionMode.Callback] for the text-selection menu; subclasses create the menu and handle its items. */
abstract class BaseActionModeCallback : ActionMode.Callback {
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

    override fun onDestroyActionMode(mode: ActionMode) {}
}
