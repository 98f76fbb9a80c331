/*
 * Groups the realm, auth URL and database URL a client connects with; the default's realm and
 * dbUrl equal DEFAULT_REALM and DB_DEFAULT_URL in AxeDevToolsClient.
 */
package com.deque.networking.interfaces

import androidx.annotation.Keep

data class ConnectionConfig(
    val realm: String,
    val authUrl: String,
    val dbUrl: String,
) {
    @Keep
    companion object {
        val DEFAULT_CONNECTION_CONFIG: ConnectionConfig = ConnectionConfig(
            realm = "axe",
            authUrl = "https://auth.vendor.example",
            dbUrl = "https://mobile-backend.vendor.example",
        )
    }
}
