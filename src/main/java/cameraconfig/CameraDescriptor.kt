package cameraconfig

class CameraDescriptor(val id: String)
