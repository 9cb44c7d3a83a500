package activity

class ActivityResult(val resultCode: Int, val data: android.content.Intent? = null)
