package reader

import android.os.Parcel
import android.os.Parcelable
import org.readium.r2.navigator.Decoration

/** The mark drawn next to a highlight that carries a note; tapping it opens the note. */
data class NoteDecorationStyle(val tint: Int) : Decoration.Style {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(tint)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoteDecorationStyle> = object : Parcelable.Creator<NoteDecorationStyle> {
            override fun createFromParcel(source: Parcel) = NoteDecorationStyle(source.readInt())
            override fun newArray(size: Int): Array<NoteDecorationStyle?> = arrayOfNulls(size)
        }
    }
}
