package camera

import android.hardware.camera2.CameraManager

class AvailabilityCallback : CameraManager.AvailabilityCallback() {
    val available = mutableSetOf<String>()
    override fun onCameraAvailable(cameraId: String) { available += cameraId }
    override fun onCameraUnavailable(cameraId: String) { available -= cameraId }
}

class CameraAvailabilityListener(val onChange: (String, Boolean) -> Unit) : CameraManager.AvailabilityCallback() {
    override fun onCameraAvailable(cameraId: String) = onChange(cameraId, true)
    override fun onCameraUnavailable(cameraId: String) = onChange(cameraId, false)
}

class CameraCallbackEvent(val cameraId: String, val available: Boolean)

class CameraHolder(val manager: CameraManager)
