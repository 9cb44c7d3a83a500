/*
 * Turns a captured object and a kind code into a one-argument function. Both the captured object
 * and the argument are cast to the types that kind expects, so a wrong pairing fails with
 * ClassCastException when invoked.
 */
package serializers

import android.hardware.camera2.CameraManager
import camera.CameraCallbackEvent
import serialinternal.EnumDescriptorHolder
import serialinternal.GeneratedDescriptor

// Picks its behaviour by kind: 7 adds one element per enum constant to a descriptor being built,
// 8 delivers a camera event to an availability callback.
class SerializerCallback(val first: Any?, val kind: Int) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        when (kind) {
            // Elements are added in the holder's value order, so element indexes match constant
            // order.
            7 -> for (value in (first as EnumDescriptorHolder).values) (input as GeneratedDescriptor).addElement(value.name, false)
            8 -> {
                val event = input as CameraCallbackEvent
                val callback = first as CameraManager.AvailabilityCallback
                if (event.available) callback.onCameraAvailable(event.cameraId) else callback.onCameraUnavailable(event.cameraId)
            }
        }
        // Any other kind does nothing and still returns Unit.
        return Unit
    }
}
