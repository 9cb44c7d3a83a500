/*
 * Merges two option maps into a fresh HashMap tagged with a camera id.
 */
package usecases

import cameraconfig.CameraDescriptor

// Configs are maps; primary options override secondary ones, and the result names the camera.
class ConfigurableUseCase {
    fun mergeConfigs(camera: CameraDescriptor, primary: Any?, secondary: Any?): Any? = HashMap<Any?, Any?>().apply {
        (secondary as Map<*, *>?)?.let { putAll(it) }
        (primary as Map<*, *>?)?.let { putAll(it) }
        // Written last, so a cameraId entry in either input is replaced; null inputs are skipped.
        put(CAMERA_ID, camera.id)
    }
    companion object { const val CAMERA_ID = "cameraId" }
}
