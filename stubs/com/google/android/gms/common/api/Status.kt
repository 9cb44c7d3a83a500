// Stand-in for Play services' Status (a status code; i is the internal-error status) and ApiException.
package com.google.android.gms.common.api

class Status(val statusCode: Int, val statusMessage: String? = null) {
    fun isSuccess() = statusCode <= 0
    companion object { @JvmField val i = Status(8) }
}

class ApiException(val status: Status) : Exception("${status.statusCode}: ${status.statusMessage ?: ""}")
