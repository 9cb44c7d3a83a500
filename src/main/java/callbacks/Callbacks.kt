package callbacks

import java.io.UnsupportedEncodingException

interface CallbackContract {
    @Throws(UnsupportedEncodingException::class)
    fun a(key: String, value: String)
}
