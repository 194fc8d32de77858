// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.util.mediatype.MediaType (no Readium artifact is served).
package org.readium.r2.shared.util.mediatype

import java.io.File
import java.util.Locale
import java.util.zip.ZipFile
import org.json.JSONObject

/** A media type such as "application/epub+zip", compared without its parameters. */
class MediaType private constructor(
    val type: String,
    val subtype: String,
    val fileExtension: String?
) {
    /**
     * Only type and subtype are kept: parse drops parameters and equals ignores them. In Readium,
     * the string of a media type keeps its parameters and equality compares them.
     */
    override fun toString(): String = "$type/$subtype"

    override fun equals(other: Any?): Boolean =
        other is MediaType && other.type == type && other.subtype == subtype

    override fun hashCode(): Int = toString().hashCode()

    val isHtml: Boolean get() = this == HTML || this == XHTML

    /**
     * Here any image subtype but svg+xml is a bitmap, while Readium counts only BMP, GIF, JPEG,
     * PNG, TIFF and WebP.
     */
    val isBitmap: Boolean get() = type == "image" && subtype != "svg+xml"

    companion object {
        @JvmField val BINARY = MediaType("application", "octet-stream", null)
        @JvmField val CBZ = MediaType("application", "vnd.comicbook+zip", "cbz")
        @JvmField val EPUB = MediaType("application", "epub+zip", "epub")
        @JvmField val HTML = MediaType("text", "html", "html")
        @JvmField val JPEG = MediaType("image", "jpeg", "jpeg")
        @JvmField val JAVASCRIPT = MediaType("text", "javascript", "js")
        @JvmField val LCP_LICENSE_DOCUMENT = MediaType("application", "vnd.readium.lcp.license.v1.0+json", "lcpl")
        @JvmField val PDF = MediaType("application", "pdf", "pdf")
        @JvmField val XHTML = MediaType("application", "xhtml+xml", "xhtml")
        @JvmField val XML = MediaType("application", "xml", "xml")
        @JvmField val ZIP = MediaType("application", "zip", "zip")

        /** The media types [ofExtension] knows. */
        private val known = listOf(
            CBZ, EPUB, HTML, JAVASCRIPT, JPEG, LCP_LICENSE_DOCUMENT, PDF, XHTML, XML, ZIP,
            MediaType("text", "css", "css"), MediaType("image", "gif", "gif"), MediaType("application", "json", "json"),
            MediaType("application", "x-dtbncx+xml", "ncx"), MediaType("application", "oebps-package+xml", "opf"),
            MediaType("font", "otf", "otf"), MediaType("image", "png", "png"), MediaType("image", "svg+xml", "svg"),
            MediaType("text", "plain", "txt"), MediaType("font", "ttf", "ttf"), MediaType("image", "webp", "webp"),
            MediaType("font", "woff", "woff")
        )

        private val extraExtensions = mapOf(
            "htm" to HTML, "xht" to XHTML, "jpg" to JPEG, "jpe" to JPEG, "mjs" to JAVASCRIPT,
            "xpgt" to XML
        )

        /** Parses "type/subtype[;params]"; null when [string] is not a media type. */
        @JvmStatic
        fun parse(string: String?): MediaType? {
            val essence = string?.substringBefore(';')?.trim()?.lowercase(Locale.ROOT) ?: return null
            val parts = essence.split('/')
            if (parts.size != 2 || parts[0].isEmpty() || parts[1].isEmpty()) return null
            return MediaType(parts[0], parts[1], null)
        }

        /** The media type of a file extension (without the dot), or null when unknown. */
        @JvmStatic
        fun ofExtension(extension: String?): MediaType? {
            val ext = extension?.lowercase(Locale.ROOT) ?: return null
            return extraExtensions[ext] ?: known.firstOrNull { it.fileExtension == ext }
        }

        /**
         * Sniffs the media type of [file]: its content first (ZIP packages, PDF header, LCP
         * license JSON), then its extension. Null when neither tells.
         */
        @JvmStatic
        fun ofFile(file: File): MediaType? = sniffContent(file) ?: ofExtension(file.extension)

        private fun sniffContent(file: File): MediaType? {
            if (!file.isFile) return null
            val head = ByteArray(8)
            val read = file.inputStream().use { it.read(head) }
            if (read >= 5 && String(head, 0, 5, Charsets.US_ASCII) == "%PDF-") return PDF
            if (read >= 4 && head[0] == 'P'.code.toByte() && head[1] == 'K'.code.toByte()) {
                return sniffZip(file)
            }
            if (read >= 1 && (head[0] == '{'.code.toByte() || head[0].toInt() in 9..32) &&
                file.length() < 1_000_000
            ) {
                val json = try {
                    JSONObject(file.readText())
                } catch (e: Exception) {
                    null
                }
                if (json != null && json.has("encryption") && json.has("links") && json.has("provider")) {
                    return LCP_LICENSE_DOCUMENT
                }
            }
            return null
        }

        private fun sniffZip(file: File): MediaType? = try {
            ZipFile(file).use { zip ->
                val mimetype = zip.getEntry("mimetype")?.let { entry ->
                    zip.getInputStream(entry).use { String(it.readBytes(), Charsets.US_ASCII).trim() }
                }
                val entries = zip.entries().toList().filterNot { it.isDirectory }
                when {
                    mimetype == EPUB.toString() -> EPUB
                    zip.getEntry("META-INF/container.xml") != null -> EPUB
                    entries.isNotEmpty() && entries.all {
                        ofExtension(it.name.substringAfterLast('.', ""))?.isBitmap == true
                    } -> CBZ
                    else -> ZIP
                }
            }
        } catch (e: Exception) {
            null
        }
    }
}
