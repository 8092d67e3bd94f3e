/*
 * Sealed set of exception types for API failures; each subclass overrides Exception's message, so
 * callers can show it or match every subclass exhaustively in a when.
 */
package com.ixnonia.ai.data

sealed class ApiError : Exception() {
    data class InvalidUrl(override val message: String = "Invalid URL") : ApiError()
    data class NetworkError(override val message: String) : ApiError()
    data class ServerError(val code: Int, override val message: String = "Server error") : ApiError()
    data class Unauthorized(override val message: String = "Please log in again") : ApiError()
    /**
     * Same case as Unauthorized, but the message has no default and must be supplied.
     */
    data class UnauthorizedWithMessage(override val message: String) : ApiError()
    data class LimitReached(override val message: String) : ApiError()
    data class ValidationError(override val message: String = "Validation failed") : ApiError()
    data class DecodingError(override val message: String = "Failed to decode response") : ApiError()
    data class NoData(override val message: String = "No data received") : ApiError()
}
