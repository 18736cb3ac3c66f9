package com.pririren.jhsq.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/** Toasts from any thread: the toast is shown on the main thread. */
class ToastUtils {
    companion object {
        fun showShortToast(context: Context, msg: String) = show(context, msg, Toast.LENGTH_SHORT)

        fun showLongToast(context: Context, msg: String) = show(context, msg, Toast.LENGTH_LONG)

        private fun show(context: Context, msg: String, duration: Int) {
            Handler(Looper.getMainLooper()).post { Toast.makeText(context, msg, duration).show() }
        }
    }
}
