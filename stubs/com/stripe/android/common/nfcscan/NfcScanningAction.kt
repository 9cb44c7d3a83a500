// Stand-in for Stripe's NFC scanning action: receives the scan activity's result.
package com.stripe.android.common.nfcscan

import activity.ActivityResult

class NfcScanningAction(val onResult: (ActivityResult) -> Unit) {
    companion object {
        @JvmStatic
        fun a(result: ActivityResult, action: NfcScanningAction) = action.onResult(result)
    }
}
