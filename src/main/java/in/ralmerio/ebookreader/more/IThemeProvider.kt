package `in`.ralmerio.ebookreader.more

import androidx.appcompat.app.AppCompatDelegate
import theme.AppTheme

/**
 * Applies the app theme chosen in the theme dialog.
 */
interface IThemeProvider {
    fun applyTheme(theme: AppTheme)
}

/**
 * Sets the app-wide night mode for the theme.
 */
class AppThemeProvider : IThemeProvider {
    override fun applyTheme(theme: AppTheme) {
        AppCompatDelegate.setDefaultNightMode(
            when (theme) {
                AppTheme.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
                AppTheme.DARK -> AppCompatDelegate.MODE_NIGHT_YES
                AppTheme.SYSTEM_DEFAULT -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }
}
