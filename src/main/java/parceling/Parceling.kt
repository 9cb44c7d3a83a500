package parceling

import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable

/** Writes AIDL in-arguments: a parcelable as 1 and its contents, or 0 for null; a binder as a strong binder. */
object ParcelWriter {
    fun writeParcelable(parcel: Parcel, value: Parcelable?) {
        if (value == null) parcel.writeInt(0) else { parcel.writeInt(1); value.writeToParcel(parcel, 0) }
    }
    fun writeBinder(parcel: Parcel, binder: IBinder?) = parcel.writeStrongBinder(binder)
}
