/*
 * Copies each file listed under the assets "books" folder into the app directory and hands the
 * copies to the book importer as pre-packaged books. It then sets the "importBooks" preference to
 * false, so the flag changes only after processBooks returns.
 */
package app.bookshelf

import app.library.FileToImport
import app.internal.FileCopier
import `in`.ralmerio.ebookreader.model.BookSource
import java.io.File

/**
 * import books from assets/books
 */
internal suspend fun importPrePackagedBooks(viewModel: BookshelfViewModel) {
    val appDir = File(viewModel.appDirectory)
    if (!appDir.exists()) {
        appDir.mkdirs()
    }
    val assetList = viewModel.app.assets.list("books")?.toList() ?: emptyList()
    val files = mutableListOf<FileToImport>()
    for (filename in assetList) {
        val filepath = "books/$filename"
        val inputStream = viewModel.app.assets.open(filepath)
        // A null result from the copier skips that file and moves on to the next, so one failed
        // copy does not abort the rest of the batch.
        val result = FileCopier.saveToDirectory(inputStream, viewModel.appDirectory) ?: continue
        files.add(FileToImport(result, filepath))
    }
    viewModel.bookImporter.processBooks(files, BookSource.PRE_PACKAGED)
    viewModel.preferences.value.putBoolean("importBooks", false)
}
