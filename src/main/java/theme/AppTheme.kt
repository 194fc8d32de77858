package theme

/**
 * The app theme choices, stored in the preference "theme" as 0 (LIGHT), 1 (DARK) and
 * 2 (SYSTEM_DEFAULT).
 */
enum class AppTheme {
    LIGHT,
    DARK,
    SYSTEM_DEFAULT
}
