/*
 * Keeps one app-wide WebSocket client to Config.HOST and routes each incoming text message to a
 * single shared listener. Call setListener before messages arrive, because onMessage invokes the
 * lateinit listener. Then getInstant connects, send writes only while the socket is open, and
 * close blocks until shutdown finishes.
 */
package com.pririren.jhsq.utils

import android.util.Log

import com.pririren.jhsq.config.Config

import java.io.IOException
import java.net.URI

import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

class WebSocketUtils {

    companion object {
        lateinit var client: WebSocketClient
        lateinit var mListener: (String) -> Unit

        /**
         * Keeps the open client; otherwise builds a new one and blocks the caller until the
         * connection opens or fails.
         */
        fun getInstant() {
            try {
                // A client that is closed or was never created is replaced by a new one.
                if (this::client.isInitialized && client.isOpen) return
                client = JWebSocketClient(URI(Config.HOST))
                client.connectBlocking()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }

        fun send(msg: String) {
            try {
                // Messages sent while the socket is not open are dropped silently.
                if (client != null && client.isOpen) {
                    client.send(msg)
                }
            } catch (e: IOException) {
            }
        }

        @Throws(InterruptedException::class)
        fun close() {
            try {
                if (client != null && client.isOpen) {
                    client.closeBlocking()
                }
            } catch (e: IOException) {
            }
        }
    }


    fun setListener(mListener: (String) -> Unit) {
        // The listener is stored in the companion, so all instances share one listener and the
        // latest call wins.
        Companion.mListener = mListener
    }

    open class JWebSocketClient(serverUri: URI) : WebSocketClient(serverUri) {
        override fun onOpen(handshakedata: ServerHandshake?) {
            Log.e("--","open")
        }

        override fun onMessage(message: String?) {
            // A null message is passed on as the text "null".
            mListener.invoke(message.toString())
        }

        override fun onClose(code: Int, reason: String?, remote: Boolean) {
            Log.e("--","关闭"+reason)
        }

        override fun onError(ex: Exception?) {
            Log.e("--",ex!!.message.toString())
        }
    }

}
