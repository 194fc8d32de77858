/*
 * Dialog that shows the current app theme as a checked option and hands its cancel and confirm
 * clicks to DialogClickListener. It reads the stored "theme" integer from preferences, maps it to
 * an AppTheme, and then checks the matching option. The window is made transparent, animated and
 * centred, and it closes on an outside touch.
 */
package `in`.ralmerio.ebookreader.more

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import app.more.DialogClickListener

import storage.PreferenceStore

import `in`.ralmerio.mohit.bible.R
import `in`.ralmerio.mohit.bible.databinding.FragmentAppThemeSettingDialogBinding

import org.koin.android.ext.android.inject

import theme.AppTheme

class AppThemeSettingDialog : DialogFragment() {

    companion object {
        val defaultIndex = 0
    }

    lateinit var binding: FragmentAppThemeSettingDialogBinding
    val preferences: PreferenceStore by inject()
    val themeProvider: IThemeProvider by inject()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = layoutInflater.inflate(R.layout.fragment_app_theme_setting_dialog, container, false)
        binding = FragmentAppThemeSettingDialogBinding.bind(root)

        // Cancel uses code 0. Confirm uses code 1 and is wired only after the current theme has
        // been checked.
        binding.cancelButton.setOnClickListener(DialogClickListener(this, 0))

        // A transparent window background lets the layout draw its own backdrop instead of the
        // default dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
        dialog?.window?.setGravity(Gravity.CENTER_VERTICAL)

        dialog?.setCanceledOnTouchOutside(true)
        dialog?.show()

        // A missing key reads as 0. Any value other than 1 or 2, for example 0 or 5, falls back to
        // LIGHT.
        var checkedIndex = preferences.preferences.getInt("theme", 0)
        var checkedTheme = when(checkedIndex) {
            1 -> AppTheme.DARK
            2 -> AppTheme.SYSTEM_DEFAULT
            else -> AppTheme.LIGHT
        }
        // Exactly one option is checked, because every AppTheme branch is covered.
        when (checkedTheme) {
            AppTheme.LIGHT -> {
                binding.light.isChecked = true
            }
            AppTheme.DARK -> {
                binding.dark.isChecked = true
            }
            AppTheme.SYSTEM_DEFAULT -> {
                binding.systemDefault.isChecked = true
            }
        }

        binding.confirmButton.setOnClickListener(DialogClickListener(this, 1))

        return binding.root
    }
}
