// Stand-in for the identity API's sign-in result: holds the pending intent to launch.
package com.google.android.gms.auth.api.identity

import android.app.PendingIntent

class i_2(val a: PendingIntent)
