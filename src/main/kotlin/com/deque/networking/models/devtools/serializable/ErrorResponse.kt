package com.deque.networking.models.devtools.serializable

/**
 * This is the data class that an error response body will be cast into.
 *
 * @property message a string containing the error message from the server.
 * @property redirectUrl a string containing any redirection url that may be
 * necessary depending on the error.
 */
data class ErrorResponse(
    val message: String?,
    val redirectUrl: String?,
)
