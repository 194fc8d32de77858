/*
 * Holds a string resource title, a drawable resource icon and a click callback.
 */
package `in`.ralmerio.ebookreader.more.models

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class MoreItemUi (
    @StringRes
    val title: Int,
    @DrawableRes
    val icon: Int,
    val onClick: () -> Unit
)
