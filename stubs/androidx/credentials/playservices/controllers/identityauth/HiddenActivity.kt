// Stand-in for the credentials play-services hidden activity that runs a sign-in pending intent.
package androidx.credentials.playservices.controllers.identityauth

import android.app.Activity

/**
 * Empty here, so starting it does nothing; the library activity launches the flow's pending intent
 * and reports back through the result receiver.
 */
class HiddenActivity : Activity()
