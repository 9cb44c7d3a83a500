/*
 * Defines the IOException for unreadable stored data, and the handler interface that supplies
 * replacement data.
 */
package storage

import java.io.IOException

class CorruptDataException(message: String, cause: Throwable? = null) : IOException(message, cause)

/** Called when stored data cannot be read; returns the data to use instead. */
interface CorruptDataHandler { fun d(exception: CorruptDataException): Any? }
