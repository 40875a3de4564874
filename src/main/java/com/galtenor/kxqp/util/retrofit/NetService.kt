package com.galtenor.kxqp.util.retrofit

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The server's API for Retrofit. Every request is a POST of one text body (mostly AES cipher
 * text) to a full URL, and the answer is read as text.
 */
interface NetService {
    @POST
    fun post(@Url url: String, @Body body: RequestBody): Call<ResponseBody>
}
