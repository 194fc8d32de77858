package app.library

import app.bookshelf.ImageLoader

/**
 * Gives access to the book cover images through the [ImageLoader].
 */
class ImageUseCase(val imageLoader: ImageLoader)
