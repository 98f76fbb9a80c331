/*
 * Contract for anything that supplies a ready-made authorization header value.
 */
package com.deque.networking.models.auth

interface AuthSource {
    val authHeader: String
}
