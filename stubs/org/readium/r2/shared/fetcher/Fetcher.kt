// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.fetcher.Fetcher (no Readium artifact is served).
package org.readium.r2.shared.fetcher

import java.io.File
import java.util.zip.ZipFile

/** Gives the bytes of the publication's resources by href. */
interface Fetcher {
    /** The bytes of the resource at [href] ("/path/in/package"), or null when there is none. */
    fun get(href: String): ByteArray?
}

/** Reads resources from the entries of a ZIP package such as an EPUB file. */
class ZipFetcher(val file: File) : Fetcher {
    private var zip: ZipFile? = null

    @Synchronized
    private fun zip(): ZipFile = zip ?: ZipFile(file).also { zip = it }

    @Synchronized
    override fun get(href: String): ByteArray? {
        val path = href.substringBefore('#').removePrefix("/")
        return try {
            val archive = zip()
            val entry = archive.getEntry(path) ?: archive.getEntry(percentDecoded(path)) ?: return null
            if (entry.isDirectory) return null
            archive.getInputStream(entry).use { it.readBytes() }
        } catch (e: Exception) {
            null
        }
    }

    /** [path] with its %XX escapes decoded as UTF-8 (hrefs of a package document are URL-encoded). */
    private fun percentDecoded(path: String): String {
        val out = java.io.ByteArrayOutputStream()
        var i = 0
        while (i < path.length) {
            val c = path[i]
            val hex = if (c == '%' && i + 2 < path.length) path.substring(i + 1, i + 3).toIntOrNull(16) else null
            if (hex != null) {
                out.write(hex)
                i += 3
            } else {
                out.write(c.toString().toByteArray(Charsets.UTF_8))
                i++
            }
        }
        return out.toString("UTF-8")
    }
}

/** Serves one [file] as the resource at [href] (such as a PDF publication). */
class FileFetcher(val href: String, val file: File) : Fetcher {
    override fun get(href: String): ByteArray? =
        if (href.substringBefore('#') == this.href && file.isFile) file.readBytes() else null
}
