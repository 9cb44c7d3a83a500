// Stand-in for Stripe's tap-to-add activity: keeps the screen on while its view is shown.
package com.stripe.android.common.taptoadd

import android.app.Activity
import android.view.View
import runtime.DisposableScope

class TapToAddActivity : Activity() {
    companion object {
        fun s(activity: TapToAddActivity, view: View, scope: DisposableScope): Any? {
            view.keepScreenOn = true
            return scope.onDispose { view.keepScreenOn = false }
        }
    }
}
