package app.esim

/**
 * Carries a code and an optional detail alongside the message.
 */
class EsimException(val code: String, message: String, val detail: String?) : Exception(message)
