package com.pririren.jhsq.shisan

import android.widget.Toast

class NextToastRunnable(val listener: ShiSanNextListener) : Runnable{
    override fun run() {
        // This must run on the main thread to show.
        Toast.makeText(listener.activity,"下一个",Toast.LENGTH_SHORT).show()
    }
}
