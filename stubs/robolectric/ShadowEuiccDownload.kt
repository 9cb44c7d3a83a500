// Stand-in for the eUICC chip, a device: a Robolectric shadow of EuiccManager whose download answers at once
// through the callback PendingIntent with the result code that the run sets.
package shadows

import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.euicc.DownloadableSubscription
import android.telephony.euicc.EuiccManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEuiccManager

/**
 * Only the activation code is kept, in the shared activationCode; switchAfterDownload is ignored,
 * and configure clears the code and sets resultCode for the next download.
 */
@Implements(EuiccManager::class)
class ShadowEuiccDownload : ShadowEuiccManager() {
    @Implementation
    protected fun downloadSubscription(
        subscription: DownloadableSubscription,
        switchAfterDownload: Boolean,
        callbackIntent: PendingIntent,
    ) {
        activationCode = subscription.encodedActivationCode
        callbackIntent.send(RuntimeEnvironment.getApplication(), resultCode, null)
    }

    companion object {
        var activationCode: String? = null
        var resultCode = EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK

        /** Sets whether the device has the eUICC feature, whether the chip is enabled, and the download's result. */
        fun configure(context: Context, feature: Boolean = true, enabled: Boolean = true, code: Int = resultCode) {
            shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY_EUICC, feature)
            ShadowEuiccManager().setIsEnabled(enabled)
            resultCode = code
            activationCode = null
        }
    }
}
