package app.library

import ia.ImageLoader

/**
 * Gives access to the book cover images through the [ImageLoader].
 */
class ImageUseCase(val imageLoader: ImageLoader)
