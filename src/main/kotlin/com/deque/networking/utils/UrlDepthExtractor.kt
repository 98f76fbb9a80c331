/*
 * Returns a URL's path minus one leading and one trailing slash, so "/screen1/" gives "screen1".
 */
package com.deque.networking.utils

import java.net.URI

object UrlDepthExtractor {
    fun extractDepth(url: String): String {
        val uri = URI(url)
        val path: String? = uri.path
        return path?.removeSuffix("/")
            ?.removePrefix("/") ?: ""

    }
}
