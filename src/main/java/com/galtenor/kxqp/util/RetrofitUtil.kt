/*
 * Builds Retrofit instances on OkHttp clients derived from one base client. init, or the first
 * no-argument getRetrofitInstance call, caches a default instance for create to build service
 * proxies from; a later init replaces it. Each client gets 20-second timeouts, optional
 * interceptors and DNS, and main-thread callback delivery. Calls run either asynchronously through
 * ResponseCallback or blocking through executeRetrofitCall.
 */
package com.galtenor.kxqp.util

import android.util.Log
import com.galtenor.kxqp.util.retrofit.NetService
import com.lormetec.wskai.util.LogUtil
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Connection
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Dns
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object RetrofitUtil {
    private const val TAG = "RetrofitUtil"

    private var busRetrofit: Retrofit? = null
    private var folderRetrofit: Retrofit? = null
    /**
     * Used whenever a caller passes a null url.
     */
    private var baseUrl = CommonData.userIconServerHostUrlSsl


    /**
     * Read only while createOkHttpClient builds a client, so a change affects only clients built
     * afterwards, not the cached busRetrofit.
     */
    private var domainInterceptor: Interceptor? = null

    private val eventListener = object : EventListener() {
        // Identity hash codes of the connections acquired so far. An add that returns false means
        // an already-seen connection was acquired again.
        private val connectionIds = mutableSetOf<Int>()

        var requestCount = 0
        var newConnectionCount = 0

        // 计算复用率
        private fun getReuseRate(): Float {
            // Example: with requestCount 10 and newConnectionCount 4, the rate is (10 - 4) / 10 =
            // 0.6, logged as 60%. With no requests it returns 0 instead of dividing by zero.
            return if (requestCount > 0) (requestCount - newConnectionCount).toFloat() / requestCount else 0f
        }

        override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) {
            super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
            Log.d(TAG, "connectFailed: call = $call, inetSocketAddress = $inetSocketAddress, proxy = $proxy, protocol = $protocol, ioe = $ioe")
        }
        override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
            super.connectStart(call, inetSocketAddress, proxy)
            Log.d(TAG, "connectStart: call = $call, inetSocketAddress = $inetSocketAddress, proxy = $proxy")
            // This count grows on every connect attempt, including one that later reaches
            // connectFailed.
            requestCount++
        }

        override fun connectionAcquired(call: Call, connection: Connection) {
            super.connectionAcquired(call, connection)
            val id = System.identityHashCode(connection)
            if (connectionIds.add(id)) {
                // 新连接
                newConnectionCount++
            }
            Log.d("TCP复用--test", "connectionAcquired: connection = ${connection.socket()}, pid = ${android.os.Process.myPid()}," +
                " url = ${call.request().url}"+
                " ,thread = ${Thread.currentThread().id}" +
                ", 连接获取: ${connection.hashCode()}, 新连接: $newConnectionCount, 总请求: $requestCount, 复用率: ${getReuseRate() * 100}%")
        }

        override fun connectionReleased(call: Call, connection: Connection) {
            super.connectionReleased(call, connection)
                Log.d("TCP复用--test", "connectionReleased: connection = ${connection.socket()}, 连接释放: ${connection.hashCode()}, 新连接: $newConnectionCount, 总请求: $requestCount, 复用率: ${getReuseRate() * 100}%")
        }

        override fun secureConnectStart(call: Call) {
            super.secureConnectStart(call)
            LogUtil.d(TAG, "secureConnectStart: call = $call")
        }
    }


    /**
     * newBuilder keeps this pool and dispatcher, so every client from createOkHttpClient shares up
     * to 50 idle connections, each kept for 30 seconds.
     */
    private val sOkHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectionPool(ConnectionPool(50, 30, TimeUnit.SECONDS)) // 50个连接，30秒保活
        .dispatcher(Dispatcher())
        .build()
    /**
     * 创建 OkHttpClient.
     *
     * @return OkHttpClient
     */
    fun createOkHttpClient(interceptor: Interceptor?, dns: Dns?): OkHttpClient {
        // Interceptors run in the order added: the caller's first, then the debug logger, then
        // domainInterceptor. The logger therefore sees requests before domainInterceptor handles
        // them.
        val b = sOkHttpClient.newBuilder()
            .connectTimeout(20000, TimeUnit.MILLISECONDS)
            .readTimeout(20000, TimeUnit.MILLISECONDS)
            .writeTimeout(20000, TimeUnit.MILLISECONDS)

        interceptor?.let {
            b.addInterceptor(it)
        }
        dns?.let {
            b.dns(it)
        }
        if (LogUtil.isDebug) {
            b.addInterceptor(
                HttpLoggingInterceptor().also { logger ->
                    logger.level = HttpLoggingInterceptor.Level.BODY
                }
            )
        }

        domainInterceptor?.let {
            b.addInterceptor(it)
        }
        return b.build()
    }

    external fun getSOkHttpClient(): OkHttpClient

    fun init(interceptor: Interceptor?) { busRetrofit = getRetrofitInstance(baseUrl, interceptor) }


    /**
     * Builds with baseUrl and no interceptor only when nothing is cached yet, then keeps that
     * instance for later calls.
     */
    fun getRetrofitInstance(): Retrofit = busRetrofit ?: getRetrofitInstance(baseUrl, null).also { busRetrofit = it }

    fun getRetrofitInstance(url: String?, interceptor: Interceptor?): Retrofit = getRetrofitInstance(url, interceptor, null)

    /**
     * Each call builds a new client and Retrofit that are not cached. Callbacks are handed to
     * ThreadUtil.runOnMainThread instead of Retrofit's default executor.
     */
    fun getRetrofitInstance(url: String?, interceptor: Interceptor?, dns: Dns?): Retrofit = Retrofit.Builder()
        .baseUrl(url ?: baseUrl)
        .client(createOkHttpClient(interceptor, dns))
        .callbackExecutor { ThreadUtil.runOnMainThread(it) }
        .build()

    external fun setDomainInterceptor(interceptor: Interceptor?)

    fun create(): NetService = create(NetService::class.java)

    /**
     * Uses the cached default instance, building it first if init was never called.
     */
    fun <T> create(service: Class<T>): T = getRetrofitInstance().create(service)

    external fun createFolderRequest(): NetService

    external fun <T> createFolderRequest(service: Class<T>): T


    external fun getEventListener(): EventListener



    /**
     * A null call is skipped, so the callback never fires.
     */
    fun enqueueRetrofitCall(responseBodyCall: retrofit2.Call<ResponseBody>?, callback: OkNetUtil.Callback) { responseBodyCall?.enqueue(ResponseCallback(callback)) }

    /**
     * Blocks the calling thread. It returns null for a null call, a non-2xx response (Retrofit
     * leaves body() null), or an IOException from executing or reading the body; the exception is
     * logged.
     */
    fun executeRetrofitCall(responseBodyCall: retrofit2.Call<ResponseBody>?): String? = try {
        responseBodyCall?.execute()?.body()?.string()
    } catch (e: IOException) {
        LogUtil.e(TAG, "executeRetrofitCall", e)
        null
    }

}
