// Part of the stand-in for Readium kotlin-toolkit 2.x publication services (no Readium artifact is served):
// the plain text of an (X)HTML resource, shared by the positions and search services and the navigator.
package org.readium.r2.shared.publication.services

import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication

internal object ResourceText {
    private val dropped = Regex("(?is)<(head|script|style|title)\\b[^>]*>.*?</\\1\\s*>")
    private val comments = Regex("(?s)<!--.*?-->|<!\\[CDATA\\[|]]>|<\\?.*?\\?>|<!DOCTYPE[^>]*>", RegexOption.IGNORE_CASE)
    private val blockTags = Regex(
        "(?i)<(br|/?p|/?div|/?h[1-6]|/?li|/?ul|/?ol|/?tr|/?table|/?blockquote|/?section|/?article|/?pre|/?dd|/?dt|hr)\\b[^>]*>"
    )
    private val tags = Regex("<[^>]*>")
    private val entities = Regex("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);")
    private val spaces = Regex("[ \\t\\r\\f\\u000B]+")
    private val lineSpaces = Regex(" *\\n *")
    private val blankLines = Regex("\\n{3,}")

    private val named = mapOf(
        "amp" to "&", "lt" to "<", "gt" to ">", "quot" to "\"", "apos" to "'", "nbsp" to "\u00a0",
        "mdash" to "\u2014", "ndash" to "\u2013", "hellip" to "\u2026", "lsquo" to "\u2018",
        "rsquo" to "\u2019", "ldquo" to "\u201c", "rdquo" to "\u201d", "copy" to "\u00a9", "shy" to ""
    )

    /** The text of [markup] with its tags stripped, entities decoded and paragraphs kept as line breaks. */
    fun extract(markup: String): String {
        var text = comments.replace(markup, "")
        text = dropped.replace(text, "")
        text = text.replace('\n', ' ')
        text = blockTags.replace(text, "\n")
        text = tags.replace(text, "")
        text = entities.replace(text) { match ->
            val name = match.groupValues[1]
            when {
                name.startsWith("#x") || name.startsWith("#X") ->
                    name.substring(2).toIntOrNull(16)?.let { String(Character.toChars(it)) } ?: match.value
                name.startsWith("#") ->
                    name.substring(1).toIntOrNull()?.let { String(Character.toChars(it)) } ?: match.value
                else -> named[name] ?: match.value
            }
        }
        text = spaces.replace(text, " ")
        text = lineSpaces.replace(text, "\n")
        text = blankLines.replace(text, "\n\n")
        return text.trim()
    }

    /** The plain text of the resource of [link], "" when it cannot be read. */
    fun of(publication: Publication, link: Link): String =
        publication.get(link.href)?.let { fromBytes(link, it) } ?: ""

    /** The plain text of [bytes], the content of the resource of [link]. */
    fun fromBytes(link: Link, bytes: ByteArray): String {
        val markup = String(bytes, Charsets.UTF_8)
        return if (link.mediaType.isHtml || markup.trimStart().startsWith("<")) extract(markup) else markup
    }
}
