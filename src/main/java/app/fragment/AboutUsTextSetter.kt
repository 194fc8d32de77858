/*
 * Sets text on the fragment's binding: kind 0 passes an Int resource id to aboutText, and every
 * other kind passes a String to appVersion.
 */
package app.fragment

import android.widget.TextView
import `in`.ralmerio.ebookreader.about.AboutUsFragment
import kotlin.jvm.internal.Lambda

class AboutUsTextSetter(
    val fragment: AboutUsFragment,
    val kind: Int
) : Lambda<Unit>(1), Function1<Any, Unit> {

    override fun invoke(value: Any) {
        when (kind) {
            0 -> {
                val res = value as Int
                // Throws NullPointerException if the fragment's binding is null at call time.
                val viewBinding = fragment.binding!!
                (viewBinding.aboutText as TextView).setText(res)
            }

            else -> {
                val version = value as String
                val viewBinding = fragment.binding!!
                (viewBinding.appVersion as TextView).text = version
            }
        }
    }
}
