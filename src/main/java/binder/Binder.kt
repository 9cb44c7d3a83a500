package binder

import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException

/** Client side of a binder interface: the remote object and the interface descriptor its calls carry. */
open class BaseProxy(val remote: IBinder, val descriptor: String) {
    /** Sends [data] (token already written) without waiting for a reply, then recycles it. */
    @Throws(RemoteException::class)
    fun transactOneway(data: Parcel, code: Int) {
        try { remote.transact(code, data, null, IBinder.FLAG_ONEWAY) } finally { data.recycle() }
    }
}
