package reader

import org.readium.r2.navigator.image.ImageNavigatorFragment

/** Hosts the image navigator of the open comic book or DIVINA publication. */
class ImageReaderFragment : PageReaderFragment(ImageNavigatorFragment::class.java, { publication, start -> ImageNavigatorFragment.createFactory(publication, start) })
