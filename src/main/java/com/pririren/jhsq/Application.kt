/*
 * Sets up process-wide services when the app starts: Bugly crash reporting, EventBus registration,
 * the "user" shared preferences on Config, the vibrator service and the WeChat API. onCreate fills
 * the companion object's static fields, and other code reaches these services through them.
 * Because vibrator and iwxapi are lateinit, reading them before onCreate runs throws. The process
 * name read by getProcessName decides whether this process uploads crash reports, and a lifecycle
 * callback records each activity as it is created.
 */
package com.pririren.jhsq

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.os.Vibrator
import android.util.Log
import com.pririren.jhsq.config.Config
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class Application : android.app.Application() {
    var mediaPlayer: MediaPlayer? = null
    override fun onCreate() {
        super.onCreate()
        val context = applicationContext
        // 获取当前包名
        val packageName = context.packageName
        // 获取当前进程名
        val processName = getProcessName(Process.myPid())
        // 设置是否为上报进程
        val strategy = CrashReport.UserStrategy(context)
        // Only the process whose name equals the package name uploads crash reports. If the name
        // can't be read, the result is null and uploading stays on, so a failed lookup does not
        // turn reporting off.
        strategy.isUploadProcess = processName == null || processName == packageName
        // 初始化Bugly
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true, strategy)
        //注册事件
        EventBus.getDefault().register(this)
        // Config holds these preferences and a single editor made from them, so Config must be set
        // here before any other code reads or writes settings.
        Config.sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE)
        Config.editor = Config.sharedPreferences.edit()
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        iwxapi = WXAPIFactory.createWXAPI(this, Config.wx_app_id, false)
        iwxapi.registerApp(Config.wx_app_id)
        Handler().postDelayed(Runnable {
        }, 1300)
        registerActivityLifecycleCallbacks(object : android.app.Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                // Holds only the most recently created activity. It is overwritten on each
                // creation and is not cleared in onActivityDestroyed.
                Companion.activity = activity
                Log.e("--", activity.localClassName)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * 获取进程号对应的进程名
     *
     * @param pid 进程号
     * @return 进程名
     */
    private fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            // cmdline holds the process name padded with NUL characters. The trim below drops
            // every leading or trailing character with a code at or below a space, NUL included.
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName = reader.readLine()
            if (!processName.isNullOrEmpty()) {
                processName = processName.trim { it <= ' ' }
            }
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
        return null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
    }

    companion object {
        /**
         * Set by the lifecycle callback in onCreate, so it is null until the first activity is
         * created.
         */
        var activity: Activity? = null
        lateinit var vibrator: Vibrator
        lateinit var iwxapi: IWXAPI
    }
}
