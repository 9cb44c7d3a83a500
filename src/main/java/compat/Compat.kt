package compat

import android.app.ActivityOptions
import android.os.Build
import counting.Counter

class ActionLock(val counter: Counter)

object ActivityOptionsCompat {
    fun applyLaunchOptions(options: ActivityOptions): ActivityOptions {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
        }
        return options
    }
}
