// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.navigator.Decoration (no Readium artifact is served).
package org.readium.r2.navigator

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import org.readium.r2.shared.publication.Locator

/** A mark drawn over the text of [locator] with [style]; [extras] carry the caller's data (e.g. an id). */
data class Decoration(
    val id: String,
    val locator: Locator,
    val style: Style,
    val extras: Bundle = Bundle()
) : Parcelable {

    /** How a decoration is drawn. */
    interface Style : Parcelable {

        /** A background of colour [tint]. */
        data class Highlight(val tint: Int, val isActive: Boolean = false) : Style {
            override fun describeContents(): Int = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(tint)
                dest.writeInt(if (isActive) 1 else 0)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Highlight> = object : Parcelable.Creator<Highlight> {
                    override fun createFromParcel(source: Parcel) = Highlight(source.readInt(), source.readInt() == 1)
                    override fun newArray(size: Int): Array<Highlight?> = arrayOfNulls(size)
                }
            }
        }

        /** An underline of colour [tint]. */
        data class Underline(val tint: Int, val isActive: Boolean = false) : Style {
            override fun describeContents(): Int = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(tint)
                dest.writeInt(if (isActive) 1 else 0)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Underline> = object : Parcelable.Creator<Underline> {
                    override fun createFromParcel(source: Parcel) = Underline(source.readInt(), source.readInt() == 1)
                    override fun newArray(size: Int): Array<Underline?> = arrayOfNulls(size)
                }
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeParcelable(locator, flags)
        dest.writeParcelable(style, flags)
        dest.writeBundle(extras)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Decoration> = object : Parcelable.Creator<Decoration> {
            override fun createFromParcel(source: Parcel): Decoration {
                val loader = Decoration::class.java.classLoader
                @Suppress("DEPRECATION")
                return Decoration(
                    source.readString() ?: "",
                    source.readParcelable<Locator>(loader)!!,
                    source.readParcelable<Style>(loader)!!,
                    source.readBundle(loader) ?: Bundle()
                )
            }

            override fun newArray(size: Int): Array<Decoration?> = arrayOfNulls(size)
        }
    }
}
