/*
 * Sends each form POST asynchronously through one OkHttpClient in the companion, which every
 * instance shares. Callers act only in the callback, and it runs only when a reply arrives; a
 * failed call is logged and the callback is skipped.
 */
package com.pririren.jhsq.config

import android.util.Log
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

/** Posts a form to the server; the callback gets the reply's text on OkHttp's thread. */
class HttpUtils {
    fun request(url: String, body: RequestBody, callback: (String) -> Unit) {
        client.newCall(Request.Builder().url(url).post(body).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("HttpUtils", url, e)
            }

            override fun onResponse(call: Call, response: Response) {
                // Any HTTP reply reaches the callback, error statuses included.
                val text = response.body()!!.string()
                Log.e("HttpUtils", "$url $text")
                callback(text)
            }
        })
    }

    companion object {
        val client = OkHttpClient()
    }
}
