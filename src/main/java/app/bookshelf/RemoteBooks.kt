package app.bookshelf

/**
 * Downloads and imports the remote books [urls] (the remote-config list).
 */
@Suppress("UNCHECKED_CAST")
suspend fun downloadRemoteBooks(viewModel: BookshelfViewModel, urls: List<*>) {
    RemoteDownloadJob(viewModel, urls as List<String?>).run()
}
