/*
 * kind 0 only dismisses the dialog. Any other kind maps the checked button to a theme, stores its
 * number, dismisses the dialog and then applies the theme.
 */
package app.more

import android.view.View
import `in`.ralmerio.ebookreader.more.AppThemeSettingDialog
import theme.AppTheme

/**
 * Buttons of the theme dialog: [kind] 0 cancels, 1 saves the checked theme in preference "theme"
 * (0 light, 1 dark, 2 system default) and applies it.
 */
class DialogClickListener(val dialog: AppThemeSettingDialog, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> dialog.dismiss()
            else -> {
                val binding = dialog.binding
                // Dark is checked first and system default second. If neither is checked, the
                // theme falls back to light.
                val theme = when {
                    binding.dark.isChecked -> AppTheme.DARK
                    binding.systemDefault.isChecked -> AppTheme.SYSTEM_DEFAULT
                    else -> AppTheme.LIGHT
                }
                // This when is exhaustive over AppTheme, so a new theme value will not compile
                // until it gets a stored number.
                val stored = when (theme) {
                    AppTheme.LIGHT -> 0
                    AppTheme.DARK -> 1
                    AppTheme.SYSTEM_DEFAULT -> 2
                }
                // apply writes the preference asynchronously. The value is stored before the
                // dialog closes and the theme is applied.
                dialog.preferences.preferences.edit().putInt("theme", stored).apply()
                dialog.dismiss()
                dialog.themeProvider.applyTheme(theme)
            }
        }
    }
}
