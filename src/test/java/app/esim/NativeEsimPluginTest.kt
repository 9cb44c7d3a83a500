/*
 * Checks the app's eSIM channel methods end to end through callChannel. ShadowEuiccDownload sets
 * the chip's feature flag, its enabled state and the download result code. Each test starts from a
 * freshly set up MainActivity configured with code 0. Tests reconfigure the shadow part way
 * through and read ShadowEuiccDownload.activationCode to see what was handed to the download.
 */
package app.esim

import android.os.Build
import com.punketech.mollysim.android.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import shadows.ShadowEuiccDownload

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowEuiccDownload::class])
class NativeEsimPluginTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Every test starts from this configuration.
        ShadowEuiccDownload.configure(activity, code = 0)
    }

    private fun activate(vararg arguments: Pair<String, String>) = callChannel(activity, "activate", mapOf(*arguments))

    @Test
    fun statusFollowsFeatureAndChip() {
        // The status goes from ready, to supportedButDisabled when the chip is disabled, to
        // notSupported without the feature.
        assertEquals(mapOf("status" to "ready"), callChannel(activity, "getEsimStatus"))
        ShadowEuiccDownload.configure(activity, enabled = false)
        assertEquals(mapOf("status" to "supportedButDisabled"), callChannel(activity, "getEsimStatus"))
        ShadowEuiccDownload.configure(activity, feature = false)
        assertEquals(mapOf("status" to "notSupported"), callChannel(activity, "getEsimStatus"))
    }

    @Test
    fun settingsMappingNamesTheDevice() {
        assertEquals(
            mapOf("brand" to Build.MANUFACTURER, "model" to Build.MODEL, "hasMapping" to false),
            callChannel(activity, "getSettingsMapping"),
        )
    }

    @Test
    fun activateDownloadsTheActivationCode() {
        assertEquals(mapOf("success" to true), activate("smdp" to "S", "matchingId" to "M", "confirmationCode" to "C"))
        // The parts join as LPA:1$smdp$matchingId, and $confirmationCode is added only when one is
        // given.
        assertEquals("LPA:1\$S\$M\$C", ShadowEuiccDownload.activationCode)
        assertEquals(mapOf("success" to true), activate("smdp" to "S", "matchingId" to "M"))
        assertEquals("LPA:1\$S\$M", ShadowEuiccDownload.activationCode)
    }

    @Test
    fun activateErrors() {
        // Without matchingId the call fails with this error.
        assertEquals(
            ChannelError("NATIVE_ESIM_FAILED", "Native eSIM operation failed", "Activation data is incomplete"),
            activate("smdp" to "S"),
        )
        ShadowEuiccDownload.configure(activity, code = 2)
        // A configured result code of 2 gives NATIVE_ESIM_UNAVAILABLE rather than the generic
        // failure.
        assertEquals("NATIVE_ESIM_UNAVAILABLE", (activate("smdp" to "S", "matchingId" to "M") as ChannelError).code)
        ShadowEuiccDownload.configure(activity, enabled = false, code = 0)
        assertEquals(
            ChannelError("NATIVE_ESIM_FAILED", "Native eSIM operation failed", "Native eSIM provisioning is unavailable"),
            activate("smdp" to "S", "matchingId" to "M"),
        )
        // Holds only if configure clears activationCode or none of these failed calls records one.
        assertEquals(null, ShadowEuiccDownload.activationCode)
    }

    @Test
    fun openSettingsStartsRoamingSettings() {
        assertEquals(mapOf("opened" to true), callChannel(activity, "openSettings"))
        // This is Settings.ACTION_DATA_ROAMING_SETTINGS.
        assertEquals("android.settings.DATA_ROAMING_SETTINGS", shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        // Any other method gets notImplemented.
        assertEquals(NOT_IMPLEMENTED, callChannel(activity, "deleteProfile"))
    }
}
