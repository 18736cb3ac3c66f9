package com.pririren.jhsq.shisan

import android.widget.Toast

class NextToastRunnable(val listener: ShiSanNextListener) : Runnable{
    override fun run() {
        // Duration 0 is Toast.LENGTH_SHORT; this must run on the main thread to show.
        Toast.makeText(listener.activity,"下一个",0).show()
    }
}
