// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.navigator.image.ImageNavigatorFragment (no Readium artifact is served):
// shows the image of the current page of a comic book or DIVINA publication.
package org.readium.r2.navigator.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.fragment.app.FragmentFactory
import org.readium.r2.navigator.pager.PageNavigatorFragment
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

/** Moves through the images of a bitmap [publication]. Create it through [createFactory]. */
class ImageNavigatorFragment internal constructor(publication: Publication, initialLocator: Locator?) :
    PageNavigatorFragment(publication, initialLocator) {

    override fun pageImage(locator: Locator): Bitmap? =
        publication.get(locator.href)?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    companion object {
        /** A fragment factory creating this navigator for [publication], starting at [initialLocator] (or the first image). */
        fun createFactory(publication: Publication, initialLocator: Locator?): FragmentFactory =
            factory(ImageNavigatorFragment::class.java) { ImageNavigatorFragment(publication, initialLocator) }
    }
}
