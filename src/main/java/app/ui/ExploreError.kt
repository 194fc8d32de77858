package app.ui

/**
 * An error shown on the Explore page; [name] identifies it in analytics events.
 */
interface ExploreError {
    val name: String
}
