/*
 * Holds url, realm and axeAccountUrl values, each allowed to be null.
 */
package com.deque.axe.android.moshi

internal data class UrlResponseJson(
  val url: String?,
  val realm: String?,
  val axeAccountUrl: String?
)
