/*
 * Wraps the wallet service binder in a proxy tagged with its interface name, hands it out together
 * with per-call extras, and defines the binder on which a ready-to-pay answer returns.
 */
package wallet

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import binder.BaseProxy
import com.google.android.gms.tasks.TaskCompletionSource

/** Binder the wallet service answers on; its answer completes [taskSource]. */
class ReadyToPayCallback(val kind: Int, val taskSource: TaskCompletionSource<*>) : Binder()

class WalletService(remote: IBinder) : BaseProxy(remote, "wallet.IWalletService")

/** Connected wallet client: the live service proxy and the extras sent with each call. */
class WalletServiceClient(private val proxy: BaseProxy, private val extras: Bundle?) {
    fun getService(): BaseProxy = proxy
    fun getServiceExtras() = extras
}
