/*
 * Pairs an AppDetail with the click handler that a UI row invokes.
 */
package `in`.ralmerio.ebookreader.otherApps.models

public data class AppDetailUi(
    val detail: AppDetail,
    public val onClick: (Any?) -> Any?
)
