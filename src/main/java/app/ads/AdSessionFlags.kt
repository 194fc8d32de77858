package app.ads

/**
 * The ad-session flags (one shared instance): the app-open ad is held back while a book shared from
 * another app is being imported, and while [isEnabled] is set (an Other-apps tile sent the user out
 * of the app).
 */
class AdSessionFlags {

    // An import from the app chooser is in progress: set by MainActivity, cleared by
    // ImportDownloadedFileJob when the import ends.
    @Volatile
    var isLoading: Boolean = false

    var importFromChooser: Boolean
        get() = isLoading
        set(value) {
            isLoading = value
        }

    // Set when a tile sends the user out of the app; the app-open ad is held back while it is set,
    // and the bookshelf and Other-apps screens clear it when they resume.
    @Volatile
    var isEnabled: Boolean = false

    // The same flag under its other name (its JVM setter name is taken by isEnabled's).
    var enabled: Boolean
        get() = isEnabled
        @JvmName("setEnabledFlag")
        set(value) {
            isEnabled = value
        }

    // The same flag as set by an Other-apps tile (SwitchingLambda case 3).
    var tileClicked: Boolean
        get() = isEnabled
        set(value) {
            isEnabled = value
        }
}
