/*
 * Logs each network availability change and passes it to NetworkHelper; as a Boolean-to-Unit
 * function, it fits wherever such a callback is accepted.
 */
package com.galtenor.kxqp.util.network

import com.lormetec.wskai.util.LogUtil

/**
 * 网络状态监听
 */
class NetworkChangeListener : Function1<Boolean, Unit> {
    override fun invoke(available: Boolean) {
        onNetworkChanged(available)
    }

    fun onNetworkChanged(networkAvailable: Boolean) {
        LogUtil.log("NetworkHelper", "onNetworkChange isNetworkAvailable = $networkAvailable")
        NetworkHelper.updateNetworkAvailable(networkAvailable)
    }

    companion object {
        /**
         * One shared listener, created once when the companion object is first used.
         */
        val instance: NetworkChangeListener = NetworkChangeListener()
    }
}
