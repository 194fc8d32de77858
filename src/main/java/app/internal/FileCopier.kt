package app.internal

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.UUID

/**
 * File copies used when books are imported from the bundled assets.
 */
object FileCopier {
    /**
     * Copies [input] to a new file named by a random UUID in [directory] (a path ending in "/")
     * and closes the stream. Returns null when the copy fails.
     */
    fun saveToDirectory(input: InputStream, directory: String): File? {
        val file = File(directory + UUID.randomUUID().toString())
        return try {
            copyToFile(input, file.path)
        } catch (e: IOException) {
            file.delete()
            null
        }
    }

    /**
     * Copies [input] to the file at [path], creating missing parent folders, and closes the
     * stream.
     */
    fun copyToFile(input: InputStream, path: String): File {
        val file = File(path)
        file.parentFile?.mkdirs()
        input.use { source ->
            file.outputStream().use { target -> source.copyTo(target) }
        }
        return file
    }
}
