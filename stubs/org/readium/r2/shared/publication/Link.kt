// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.publication.Link (no Readium artifact is served).
package org.readium.r2.shared.publication

import android.os.Parcel
import android.os.Parcelable
import org.readium.r2.shared.util.mediatype.MediaType

/** A link to a resource of the publication ([href] is absolute in the publication, e.g. "/OEBPS/c1.xhtml"). */
data class Link(
    val href: String,
    val type: String? = null,
    val title: String? = null,
    val rels: Set<String> = emptySet(),
    val children: List<Link> = emptyList()
) : Parcelable {

    val mediaType: MediaType get() = MediaType.parse(type) ?: MediaType.BINARY

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(href)
        dest.writeString(type)
        dest.writeString(title)
        dest.writeStringList(rels.toList())
        dest.writeTypedList(children)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Link> = object : Parcelable.Creator<Link> {
            override fun createFromParcel(source: Parcel): Link {
                val href = source.readString() ?: ""
                val type = source.readString()
                val title = source.readString()
                val rels = ArrayList<String>().also { source.readStringList(it) }.toSet()
                val children = ArrayList<Link>().also { source.readTypedList(it, this) }
                return Link(href, type, title, rels, children)
            }

            override fun newArray(size: Int): Array<Link?> = arrayOfNulls(size)
        }
    }
}
