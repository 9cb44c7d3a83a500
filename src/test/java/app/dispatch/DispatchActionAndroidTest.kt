/*
 * Robolectric tests for the DispatchAction kinds that reach the platform: opening a link,
 * unregistering camera availability callbacks and starting a text classification's intent. Started
 * activities are read back from the application's shadow. Cameras are added through the camera
 * manager's shadow to trigger callbacks.
 */
package app.dispatch

import android.app.Application
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.view.textclassifier.TextClassification
import camera.AvailabilityCallback
import camera.CameraAvailabilityListener
import camera.CameraHolder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import platform.UriHandler
import text.ClickableState
import text.UriClickAction

@RunWith(RobolectricTestRunner::class)
class DispatchActionAndroidTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test fun k3OpensLinkUnlessItHasItsOwnHandler() {
        // With a null kind, the link opens through UriHandler.
        DispatchAction(null, ClickableState(UriClickAction("https://example.com/a")), UriHandler(app))()
        assertEquals("https://example.com/a", shadowOf(app).nextStartedActivity.dataString)
        val clicked = mutableListOf<Any>()
        // With its own handler set, that handler gets the click instead.
        DispatchAction(3, ClickableState(UriClickAction("https://example.com/b") { clicked += it }), UriHandler(app))()
        assertEquals(1, clicked.size)
        DispatchAction(3, ClickableState(UriClickAction("bad uri")), UriHandler(app))()
        // This null covers both later calls: neither the one with a handler nor the "bad uri" one
        // started an activity.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test fun k9ToK11UnregisterAvailabilityCallbacks() {
        val manager = app.getSystemService(CameraManager::class.java)!!
        val seen = mutableListOf<String>()
        val kept = AvailabilityCallback()
        val k9 = AvailabilityCallback()
        val k10 = CameraAvailabilityListener { id, _ -> seen += "k10 $id" }
        val k11 = CameraAvailabilityListener { id, _ -> seen += "k11 $id" }
        // All four callbacks are registered first, so only the three dispatched calls can explain
        // the silence below.
        for (cb in listOf(kept, k9, k10, k11)) manager.registerAvailabilityCallback(cb, null)
        DispatchAction(9, manager, k9)()
        DispatchAction(10, CameraHolder(manager), k10)()
        DispatchAction(11, manager, k11)()
        // Adding a camera notifies whichever callbacks are still registered.
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        assertEquals(setOf("0"), kept.available)
        assertEquals(emptySet<String>(), k9.available)
        // Only kept heard about camera "0".
        assertEquals(emptyList<String>(), seen)
    }

    @Test fun k15SendsClassificationIntent() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("tel:123"))
        val classification = TextClassification.Builder().setText("123").setIntent(intent).build()
        // Kind 15 is expected to start the classification's own intent.
        DispatchAction(15, app, classification)()
        assertEquals("tel:123", shadowOf(app).nextStartedActivity.dataString)
    }
}
