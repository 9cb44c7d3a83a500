package payments

import android.os.Parcel
import android.os.Parcelable

/** The "is ready to pay?" request, given as JSON. */
class ReadyToPayRequest(val json: String) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(json)
}
