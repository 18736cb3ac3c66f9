package com.pririren.jhsq.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar

/** A spinner shown while a request runs; it may be dismissed from any thread. */
class LoadingDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(context))
        setCancelable(false)
    }

    override fun dismiss() {
        if (Looper.myLooper() == Looper.getMainLooper()) super.dismiss()
        else Handler(Looper.getMainLooper()).post { super.dismiss() }
    }
}
