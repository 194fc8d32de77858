// Part of the stand-in for Readium kotlin-toolkit 2.x's streamer (no Readium artifact is served):
// reads an EPUB package (container.xml -> OPF metadata, manifest, spine, cover, table of contents).
package org.readium.r2.streamer.parser

import java.io.ByteArrayInputStream
import java.io.File
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory
import org.readium.r2.shared.fetcher.ZipFetcher
import org.readium.r2.shared.publication.Contributor
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.LocalizedString
import org.readium.r2.shared.publication.Manifest
import org.readium.r2.shared.publication.Metadata
import org.readium.r2.shared.publication.Publication
import org.w3c.dom.Document
import org.w3c.dom.Element

internal object EpubParser {
    private const val NS_CONTAINER = "urn:oasis:names:tc:opendocument:xmlns:container"
    private const val NS_OPF = "http://www.idpf.org/2007/opf"
    private const val NS_DC = "http://purl.org/dc/elements/1.1/"
    private const val NS_NCX = "http://www.daisy.org/z3986/2005/ncx/"
    private const val NS_XHTML = "http://www.w3.org/1999/xhtml"
    private const val NS_OPS = "http://www.idpf.org/2007/ops"
    private const val NS_ENC = "http://www.w3.org/2001/04/xmlenc#"

    /** Font obfuscation algorithms: such resources stay readable. */
    private val obfuscations = setOf(
        "http://www.idpf.org/2008/embedding",
        "http://ns.adobe.com/pdf/enc#RC"
    )

    class NotAnEpub(message: String) : Exception(message)

    /** Parses [file] as an EPUB; throws when it is not a readable EPUB package. */
    fun parse(file: File): Publication {
        val zip = try {
            ZipFile(file)
        } catch (e: Exception) {
            throw NotAnEpub("Not a ZIP package: ${file.name}")
        }
        zip.use { archive ->
            fun read(path: String): ByteArray? =
                archive.getEntry(path)?.let { entry -> archive.getInputStream(entry).use { it.readBytes() } }

            val container = read("META-INF/container.xml")?.let(::xml)
                ?: throw NotAnEpub("No META-INF/container.xml in ${file.name}")
            val opfPath = container.elements(NS_CONTAINER, "rootfile")
                .map { it.getAttribute("full-path") }
                .firstOrNull { it.isNotEmpty() }
                ?: throw NotAnEpub("No package document declared in ${file.name}")
            val opf = read(opfPath)?.let(::xml) ?: throw NotAnEpub("Missing package document $opfPath")

            // Manifest items, by id.
            class Item(val id: String, val href: String, val type: String?, val properties: List<String>)
            val items = opf.elements(NS_OPF, "item").mapNotNull { element ->
                val href = element.getAttribute("href").takeIf { it.isNotEmpty() } ?: return@mapNotNull null
                Item(
                    element.getAttribute("id"),
                    resolve(opfPath, href),
                    element.getAttribute("media-type").takeIf { it.isNotEmpty() },
                    element.getAttribute("properties").split(' ').filter { it.isNotEmpty() }
                )
            }
            val itemsById = items.associateBy { it.id }

            // Cover: EPUB 3 "cover-image" property, else the EPUB 2 <meta name="cover">.
            val coverId = items.firstOrNull { "cover-image" in it.properties }?.id
                ?: opf.elements(NS_OPF, "meta").firstOrNull { it.getAttribute("name") == "cover" }
                    ?.getAttribute("content")

            // Table of contents: the EPUB 3 navigation document, else the NCX.
            val navItem = items.firstOrNull { "nav" in it.properties }
            val ncxId = opf.elements(NS_OPF, "spine").firstOrNull()?.getAttribute("toc")
            val ncxItem = itemsById[ncxId] ?: items.firstOrNull { it.type == "application/x-dtbncx+xml" }
            val toc = navItem?.let { item -> tryOrNull { navToc(read(item.href.removePrefix("/"))!!, item.href) } }
                ?.takeIf { it.isNotEmpty() }
                ?: ncxItem?.let { item -> tryOrNull { ncxToc(read(item.href.removePrefix("/"))!!, item.href) } }
                ?: emptyList()

            fun link(item: Item): Link = Link(
                href = item.href,
                type = item.type,
                title = findTitle(toc, item.href),
                rels = if (item.id == coverId) setOf("cover") else emptySet()
            )

            val spine = opf.elements(NS_OPF, "itemref")
            val readingOrderIds = spine.filter { it.getAttribute("linear") != "no" }
                .map { it.getAttribute("idref") }
                .ifEmpty { spine.map { it.getAttribute("idref") } }
            val readingOrder = readingOrderIds.mapNotNull { itemsById[it] }.map(::link)
            if (readingOrder.isEmpty()) throw NotAnEpub("Empty spine in ${file.name}")
            val resources = items.filter { it.id !in readingOrderIds }.map(::link)

            // Metadata.
            val uniqueId = opf.documentElement.getAttribute("unique-identifier")
            val identifiers = opf.elements(NS_DC, "identifier")
            val identifier = (identifiers.firstOrNull { it.getAttribute("id") == uniqueId } ?: identifiers.firstOrNull())
                ?.textContent?.trim()?.takeIf { it.isNotEmpty() }
            val title = opf.elements(NS_DC, "title").firstOrNull()?.textContent?.trim() ?: ""
            val roles = opf.elements(NS_OPF, "meta")
                .filter { it.getAttribute("property") == "role" }
                .associate { it.getAttribute("refines").removePrefix("#") to it.textContent.trim() }
            // Only creators with no role or the role "aut" become authors, and creators with any
            // other role are dropped. Readium's EPUB parser keeps them as translators, editors,
            // illustrators and other contributors.
            val authors = opf.elements(NS_DC, "creator").filter { creator ->
                val role = roles[creator.getAttribute("id")]
                    ?: creator.getAttributeNS(NS_OPF, "role").takeIf { it.isNotEmpty() }
                role == null || role == "aut"
            }.mapNotNull { it.textContent.trim().takeIf(String::isNotEmpty) }.map(::Contributor)

            val protection = protectionError(read("META-INF/encryption.xml"), archive.getEntry("META-INF/license.lcpl") != null)

            // Only the identifier, title, authors and profile are filled here. Readium's EPUB
            // parser also reads languages, publishers, description, subjects, dates and reading
            // progression from the package document.
            val manifest = Manifest(
                metadata = Metadata(
                    identifier = identifier,
                    localizedTitle = LocalizedString(title),
                    authors = authors,
                    conformsTo = setOf(Publication.Profile.EPUB)
                ),
                readingOrder = readingOrder,
                resources = resources,
                tableOfContents = toc
            )
            return Publication(manifest, ZipFetcher(file), protection)
        }
    }

    /** A DRM (anything but font obfuscation) makes the content unreadable. */
    private fun protectionError(encryption: ByteArray?, hasLcpLicense: Boolean): Throwable? {
        if (hasLcpLicense) return Exception("This book is protected by LCP and cannot be opened.")
        val doc = encryption?.let { tryOrNull { xml(it) } } ?: return null
        val algorithms = doc.elements(NS_ENC, "EncryptionMethod").map { it.getAttribute("Algorithm") }
        return if (algorithms.any { it !in obfuscations }) {
            Exception("This book is protected by a DRM and cannot be opened.")
        } else {
            null
        }
    }

    private fun navToc(bytes: ByteArray, navHref: String): List<Link> {
        val doc = xml(bytes)
        val nav = doc.elements(NS_XHTML, "nav").firstOrNull { it.getAttributeNS(NS_OPS, "type").split(' ').contains("toc") }
            ?: doc.elements(NS_XHTML, "nav").firstOrNull()
            ?: return emptyList()
        val list = nav.childElements().firstOrNull { it.localName == "ol" } ?: return emptyList()
        fun entries(ol: Element): List<Link> = ol.childElements().filter { it.localName == "li" }.mapNotNull { li ->
            val anchor = li.childElements().firstOrNull { it.localName == "a" || it.localName == "span" }
            val children = li.childElements().firstOrNull { it.localName == "ol" }?.let(::entries) ?: emptyList()
            val href = anchor?.getAttribute("href")?.takeIf { it.isNotEmpty() }?.let { resolve(navHref.removePrefix("/"), it) }
            when {
                href != null -> Link(href = href, title = anchor.textContent.trim().replace(Regex("\\s+"), " "), children = children)
                children.isNotEmpty() -> children.first().copy(title = anchor?.textContent?.trim(), children = children)
                else -> null
            }
        }
        return entries(list)
    }

    private fun ncxToc(bytes: ByteArray, ncxHref: String): List<Link> {
        val doc = xml(bytes)
        val navMap = doc.elements(NS_NCX, "navMap").firstOrNull() ?: return emptyList()
        fun points(parent: Element): List<Link> = parent.childElements().filter { it.localName == "navPoint" }.mapNotNull { point ->
            val title = point.childElements().firstOrNull { it.localName == "navLabel" }
                ?.childElements()?.firstOrNull { it.localName == "text" }?.textContent?.trim()
            val src = point.childElements().firstOrNull { it.localName == "content" }?.getAttribute("src")
            val children = points(point)
            if (src.isNullOrEmpty()) null else Link(href = resolve(ncxHref.removePrefix("/"), src), title = title, children = children)
        }
        return points(navMap)
    }

    private fun findTitle(toc: List<Link>, href: String): String? {
        for (entry in toc) {
            if (entry.href.substringBefore('#') == href) return entry.title
            findTitle(entry.children, href)?.let { return it }
        }
        return null
    }

    /** The absolute href ("/dir/file") of [href] relative to the package path [from]. */
    private fun resolve(from: String, href: String): String {
        val fragment = href.substringAfter('#', "")
        val path = href.substringBefore('#')
        val dir = from.removePrefix("/").substringBeforeLast('/', "")
        val full = if (path.startsWith("/") || dir.isEmpty()) path else "$dir/$path"
        val segments = ArrayList<String>()
        for (segment in full.split('/')) {
            when (segment) {
                "", "." -> Unit
                ".." -> if (segments.isNotEmpty()) segments.removeAt(segments.size - 1)
                else -> segments.add(segment)
            }
        }
        return "/" + segments.joinToString("/") + if (fragment.isEmpty()) "" else "#$fragment"
    }

    private fun xml(bytes: ByteArray): Document {
        val factory = DocumentBuilderFactory.newInstance()
        factory.isNamespaceAware = true
        factory.isExpandEntityReferences = false
        tryOrNull { factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false) }
        tryOrNull { factory.setFeature("http://xml.org/sax/features/external-general-entities", false) }
        val builder = factory.newDocumentBuilder()
        builder.setEntityResolver { _, _ -> org.xml.sax.InputSource(java.io.StringReader("")) }
        return builder.parse(ByteArrayInputStream(bytes))
    }

    private fun Document.elements(namespace: String, name: String): List<Element> {
        val nodes = getElementsByTagNameNS(namespace, name)
        return (0 until nodes.length).map { nodes.item(it) as Element }
    }

    private fun Element.childElements(): List<Element> {
        val nodes = childNodes
        return (0 until nodes.length).mapNotNull { nodes.item(it) as? Element }
    }

    private inline fun <T> tryOrNull(block: () -> T): T? = try {
        block()
    } catch (e: Exception) {
        null
    }
}
