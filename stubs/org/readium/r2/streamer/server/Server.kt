// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.streamer.server.Server (no Readium artifact is served).
package org.readium.r2.streamer.server

import android.content.Context
import fi.iki.elonen.NanoHTTPD
import java.io.ByteArrayInputStream
import java.io.File
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * A local HTTP server on 127.0.0.1:[port] serving the resources of the added publications:
 * `GET <base URL><href>` answers the resource at href, `<base URL>/UserProperties.json` the
 * publication's user properties file.
 */
class Server(private val port: Int, context: Context) : NanoHTTPD(HOST, port) {

    private class Entry(val publication: Publication, val userPropertiesFile: File)

    private val publications = ConcurrentHashMap<String, Entry>()
    private val count = AtomicInteger()

    /** Serves [publication] under a new path and returns its base URL. */
    fun addPublication(publication: Publication, userPropertiesFile: File): URL? {
        val name = count.incrementAndGet().toString()
        publications[name] = Entry(publication, userPropertiesFile)
        return URL("http://$HOST:$port/$name")
    }

    override fun serve(session: IHTTPSession): Response {
        if (session.method != Method.GET && session.method != Method.HEAD) {
            return text(Response.Status.METHOD_NOT_ALLOWED, "Method not allowed")
        }
        val path = session.uri.removePrefix("/")
        val entry = publications[path.substringBefore('/')]
            ?: return text(Response.Status.NOT_FOUND, "Not found")
        val href = "/" + path.substringAfter('/', "")
        if (href == "/UserProperties.json") {
            val file = entry.userPropertiesFile
            return if (file.isFile) bytes("application/json", file.readBytes()) else text(Response.Status.NOT_FOUND, "Not found")
        }
        val data = entry.publication.get(href) ?: return text(Response.Status.NOT_FOUND, "Not found")
        val type = entry.publication.linkWithHref(href)?.type
            ?: MediaType.ofExtension(href.substringAfterLast('.', ""))?.toString()
            ?: MediaType.BINARY.toString()
        return bytes(type, data)
    }

    private fun bytes(type: String, data: ByteArray): Response =
        newFixedLengthResponse(Response.Status.OK, type, ByteArrayInputStream(data), data.size.toLong())

    private fun text(status: Response.Status, message: String): Response =
        newFixedLengthResponse(status, NanoHTTPD.MIME_PLAINTEXT, message)

    private companion object {
        const val HOST = "127.0.0.1"
    }
}
