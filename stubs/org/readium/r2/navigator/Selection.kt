// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.navigator.Selection (no Readium artifact is served).
package org.readium.r2.navigator

import android.graphics.RectF
import org.readium.r2.shared.publication.Locator

/** Selected text: [locator] holds it in `text.highlight`; [rect] is its frame on screen when known. */
data class Selection(val locator: Locator, val rect: RectF?)
