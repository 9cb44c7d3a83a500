/*
 * Groups the context, result receiver and callback for one sign-in flow.
 */
package signin

import android.content.Context
import android.os.ResultReceiver
import loaders.ResultCallback

class CredentialHolder(val context: Context, val resultReceiver: ResultReceiver, val callback: ResultCallback)
