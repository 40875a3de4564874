/*
 * Bridges Retrofit to OkNetUtil.Callback. A transport failure sends the exception message to
 * onFailed, a 2xx response sends its body text to onSuccess, and any other response sends its
 * error-body text to onFailed.
 */
package com.galtenor.kxqp.util

import okhttp3.ResponseBody

internal class ResponseCallback(private val callback: OkNetUtil.Callback) :
    retrofit2.Callback<ResponseBody> {
    override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
        callback.onFailed(t.message)
    }

    override fun onResponse(
        call: retrofit2.Call<ResponseBody>,
        response: retrofit2.Response<ResponseBody>
    ) {
        if (response.isSuccessful) {
            callback.onSuccess(response.body()?.string())
        } else {
            callback.onFailed(response.errorBody()?.string())
        }
    }

}
