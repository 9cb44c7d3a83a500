package app.esim

/**
 * Carries a code and an optional detail alongside the message.
 */
class NativeEsimException(
    val errorCode: String,
    message: String = "Native eSIM activation did not complete",
    val detail: String? = null,
) : Exception(message)
