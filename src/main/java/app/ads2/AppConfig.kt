package app.ads2

/**
 * The ad-session flags (one shared instance): the app-open ad is held back while a book shared from
 * another app is being imported, and once a screen has cleared [isEnabled].
 */
class AppConfig {

    // An import from the app chooser is in progress: set by MainActivity, cleared by
    // ImportDownloadedFileJob when the import ends.
    @Volatile
    var isLoading: Boolean = false

    var importFromChooser: Boolean
        get() = isLoading
        set(value) {
            isLoading = value
        }

    // The app-open ad may be shown while this is set; the bookshelf and Other-apps screens clear it
    // when they resume.
    @Volatile
    var isEnabled: Boolean = true

    // The same flag under its other name (its JVM setter name is taken by isEnabled's).
    var enabled: Boolean
        get() = isEnabled
        @JvmName("setEnabledFlag")
        set(value) {
            isEnabled = value
        }
}
