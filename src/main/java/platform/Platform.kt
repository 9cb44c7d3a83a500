package platform

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.net.URI

class UriHandler(private val context: Context) {
    // URI.create throws IllegalArgumentException for a malformed URI.
    fun openUri(uri: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URI.create(uri).toString())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
