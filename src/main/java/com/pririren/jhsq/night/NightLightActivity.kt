/*
 * Runs a full-screen flashing light with a choice of colours, a flash speed, background music from
 * the server and a camera preview that steps through front, back and off. The window is held at
 * full brightness while the screen is shown and given the system's stored level on stop. Music
 * flows from getMusic's request through its UI-thread callback into musics and then to the
 * handler, which starts the first track. After that, the music button swaps players.
 * backgroundIndex and musicIndex are 1-based positions into styles and musics, and camera is
 * shared between the camera button and surfaceDestroyed.
 */
package com.pririren.jhsq.night

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.Camera
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.TranslateAnimation
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.MusicBean
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_night_light.*
import okhttp3.FormBody

class NightLightActivity : AppCompatActivity(), SurfaceHolder.Callback {
    lateinit var camera: Camera
    lateinit var surfaceHolder: SurfaceHolder
    var openType: Int = 0
    lateinit var handler: Handler
    lateinit var mediaPlayer: MediaPlayer
    lateinit var alphaAnimation: AlphaAnimation
    /**
     * Holds nine colours picked by backgroundIndex - 1, so the wrap at 9 in the light-style click
     * must match this list's size.
     */
    var styles = mutableListOf(
        "#FFFFFF",
        "#FF0000",
        "#FED449",//黄
        "#7EFE49",//绿
        "#49FEFE",
        "#C142F6",
        "#F642C0",
        "#8442F6",
        "#75BAFF"
    )
    /**
     * Sets the base delay for flickerText. The slider's progress is subtracted from it, so
     * progress 40 gives a delay of 200.
     */
    var speed = 240
    /**
     * Starts at 1 to match the "1" first shown on lightstyle, and selects styles[0].
     */
    var backgroundIndex = 1
    /**
     * Starts at 1 because the handler first plays musics[0], so the first click moves on to the
     * second track.
     */
    var musicIndex = 1
    lateinit var cameraInfo: Camera.CameraInfo
    /**
     * Replaced as a whole by getMusic's callback, and stays empty until a status-1 reply arrives.
     */
    var musics: ArrayList<MusicBean.Music> = ArrayList()

    override fun onStart() {
        super.onStart()
        // Full brightness again on coming back; onStop gave the screen the system's level.
        changeAppBrightness(255)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        setContentView(R.layout.activity_night_light)
        changeAppBrightness(255)
        actionbar.setBackClick { finish() }
        actionbar.setBackImg(R.mipmap.nav_icon_back)
        lightstyle.setNumber("1")
        lightmusic.setMusicNum("1")
        getMusic()
        // The handler is created on the main thread and is messaged once, after musics has been
        // filled with at least one track, to play the first track. The track streams from the
        // server, so it loads off the main thread and starts once loaded.
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                mediaPlayer = MediaPlayer()
                mediaPlayer.setDataSource(musics[0].special)
                mediaPlayer.setOnPreparedListener { it.start() }
                mediaPlayer.prepareAsync()
            }
        }
        lightstyle.setOnClickListener {

            // Wraps 9 back to 1 and otherwise steps up by one. For example, from 9 the next click
            // shows "1" and paints styles[0].
            if (backgroundIndex >= 9) {
                backgroundIndex = 1
                lightstyle.setNumber("$backgroundIndex")
            } else {
                backgroundIndex++
                lightstyle.setNumber("$backgroundIndex")
            }
            flickerText.setBackgroundColor(Color.parseColor(styles[backgroundIndex - 1]))
        }
        lightmusic.setOnClickListener {
            // Until the list has arrived and its first song plays there is nothing to switch.
            if (musics.isEmpty() || !::mediaPlayer.isInitialized) return@setOnClickListener
            lightmusic.setMusicNum(musicIndex.toString())
            // Wraps past the last track. With three tracks, index 3 goes to 1 and plays musics[0],
            // while 1 goes to 2 and plays musics[1].
            if (musicIndex >= musics.size) {
                musicIndex = 1
                lightmusic.setMusicNum(musicIndex.toString())
            } else {
                musicIndex++
                lightmusic.setMusicNum(musicIndex.toString())
            }
            // Stops the current track before a new player is built for the chosen one, so two
            // tracks never sound together.
            mediaPlayer.reset()
            mediaPlayer = MediaPlayer()
            mediaPlayer.setDataSource(musics[musicIndex - 1].special)
            mediaPlayer.setOnPreparedListener { it.start() }
            mediaPlayer.prepareAsync()
        }
        lightSpeed.setOnClickListener {
            if (llsp.visibility == View.VISIBLE) {
                llsp.visibility = View.GONE
            } else {
                llsp.visibility = View.VISIBLE
            }
        }
        // Hides the preview until a camera is opened. The callback is registered so that
        // surfaceDestroyed can let the camera go.
        sfv.visibility = View.INVISIBLE
        surfaceHolder = sfv.holder
        surfaceHolder.setKeepScreenOn(false)
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        surfaceHolder.addCallback(this)
        // These locals are captured by the click lambda, so they last as long as the listener but
        // are not kept if the activity is recreated.
        var clicknum: Int = 0
        var lastTime: Long = 0
        lightcamera.setOnClickListener {
            // Rejects clicks within 2000 ms of the last camera step. lastTime is set only after a
            // step, so a click that only asks for permission starts no wait.
            if (System.currentTimeMillis() - lastTime < 2000) {
                ToastUtils.showShortToast(this, "请不要重复点击")
                return@setOnClickListener
            } else {
                var cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                Log.e("--", cameraPermission.toString())
                if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                    var permissions = arrayOf(Manifest.permission.CAMERA)
                    // The click that asks for permission opens nothing. A later click, once
                    // permission is granted, takes the first camera step.
                    ActivityCompat.requestPermissions(
                        this, permissions, 0
                    );
                } else {
                    // clicknum counts only the clicks that reach the camera.
                    clicknum++
                    sfv.visibility = View.VISIBLE
                    // The steps are 1 for camera id 1, 2 for camera id 0 and 3 for closing, after
                    // which the count returns to 0.
                    when (clicknum) {
                        1 -> {
                            try {
                                //打开前置摄像头
                                camera = Camera.open(1)
                                // Turns the preview by 90 degrees so it stands upright on a
                                // portrait screen.
                                camera.setDisplayOrientation(90)
                                camera.setPreviewDisplay(surfaceHolder)
                                camera.startPreview()
                                ToastUtils.showShortToast(this, "前摄像头打开")
                            } catch (e: Exception) {
                                // A camera the device lacks or another app holds fails to open.
                                e.printStackTrace()
                            }
                        }
                        2 -> {
                            try {
                                // The front camera, if it opened, is let go before the back one is opened.
                                if (::camera.isInitialized) camera.release()
                                //打开后置摄像头
                                camera = Camera.open(0)
                                camera.setDisplayOrientation(90)
                                camera.setPreviewDisplay(surfaceHolder)
                                camera.startPreview()
                                ToastUtils.showShortToast(this, "后摄像头打开")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        3 -> {
                            sfv.visibility = View.INVISIBLE
                            // The cycle starts again even when neither camera opened.
                            clicknum = 0
                            if (::camera.isInitialized) {
                                camera.release()
                                ToastUtils.showShortToast(this, "摄像头关闭")
                            }
                        }
                    }
                    lastTime = System.currentTimeMillis()
                }
            }
        }
        speedbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Takes the flash delay from speed minus progress, so progress 0 gives 240 and
                // progress 100 gives 140.
                flickerText.setDelayTime(speed - progress)
                tvspeed.setText(progress.toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        // A tap anywhere on the main area closes the speed panel. It then slides the bottom bar
        // 250 px down out of view, or up back into view, over 400 ms.
        main.setOnClickListener {
            llsp.visibility = View.GONE
            if (llbot.visibility == View.VISIBLE) {
                var translateAnimation = TranslateAnimation(0f, 0f, 0f, 250f)
                translateAnimation.duration = 400
                translateAnimation.repeatMode = TranslateAnimation.REVERSE
                llbot.visibility = View.GONE
                llbot.animation = translateAnimation
            } else {
                var translateAnimation = TranslateAnimation(0f, 0f, 250f, 0f)
                translateAnimation.duration = 400
                translateAnimation.repeatMode = TranslateAnimation.REVERSE
                llbot.visibility = View.VISIBLE
                llbot.animation = translateAnimation
            }
        }
    }

    /**
     * 获取系统当前亮度
     */
    private fun getSystemBrightness(): Int {
        // Returns 0 when the setting can't be read, and changeAppBrightness turns that into 1/255.
        var systemBrightness = 0
        try {
            systemBrightness =
                Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }

        return systemBrightness
    }

    /**
     * 设置当前Activity屏幕亮度
     *
     * @param brightness [0, 255]
     */
    private fun changeAppBrightness(brightness: Int) {
        val lp = window.attributes
        // A value of -1 hands brightness back to the system. Other values are raised to at least 1
        // and divided by 255, so 255 gives 1.0, 128 gives about 0.5 and 0 gives 1/255.
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        } else {
            lp.screenBrightness = (if (brightness <= 0) 1 else brightness) / 255f
        }
        window.attributes = lp
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        // The system's stored value goes through the same scaling, so a stored 128 gives the
        // window about half brightness.
        changeAppBrightness(getSystemBrightness())
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player exists only after the handler has run for a non-empty list, so it is absent
        // when no music ever arrived.
        if (::mediaPlayer.isInitialized) {
            mediaPlayer.release()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {

    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // release() stops the preview and may follow the release on the third click; stopPreview()
        // after a release throws. No camera may have opened yet.
        if (::camera.isInitialized) camera.release()
        System.gc()
    }

    private fun getMusic() {
        var httpUtils = HttpUtils()
        // The route sits under the Config.HJSQ base. The token comes from shared preferences, or
        // is empty if none is stored.
        var url = "${Config.HJSQ}api/NightLightApi/getOneMusic"
        var body = FormBody.Builder()
            .add("token", Config.sharedPreferences.getString("token", ""))
            .build()
        httpUtils.request(url, body) { json ->
            var root = JSON.parseObject(json)
            // Only status 1 is acted on. Any other reply leaves musics empty, so the music button
            // does nothing.
            if (root.getIntValue("status") == 1) {
                // Gson maps the same text onto MusicBean on the UI thread, so musics and handler
                // are touched only there.
                runOnUiThread {
                    var gson = Gson()
                    var bean = gson.fromJson(json, MusicBean::class.java)
                    musics = bean.data
                    // An empty list sends no message, so no player is built and onDestroy has
                    // nothing to release.
                    if (musics.isNotEmpty()) handler.sendEmptyMessage(0)
                }
            }
        }
    }
}
