package com.galtenor.kxqp.util.network

/** The network state last reported by NetworkChangeListener. */
object NetworkHelper {
    @Volatile
    var networkAvailable: Boolean = true
        private set

    @JvmStatic
    fun updateNetworkAvailable(available: Boolean) {
        networkAvailable = available
    }
}
