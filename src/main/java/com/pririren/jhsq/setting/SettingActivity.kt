/*
 * Runs the settings screen, wiring each row of the layout to an action. Rows open other screens,
 * share an app link to WeChat chat or timeline, flip sound, vibration and home-music switches,
 * sign out, or close the account. Switch state lives in each view's enabled flag and is mirrored
 * into Config's shared preferences under "music", "vibrate" and "hm". Both share handlers build a
 * web-page message whose thumbnail bytes come from bmpToByteArray, then send it through
 * Application.iwxapi. Closing the account goes through the confirmation dialog to logout(), which
 * posts the stored token and, on status 1, clears it and restarts at LoginActivity.
 */
package com.pririren.jhsq.setting

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.Application
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.UserBean
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.dialog.ShareDialog
import com.pririren.jhsq.login.LoginActivity
import com.pririren.jhsq.web.WebActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import kotlinx.android.synthetic.main.activity_setting.*
import okhttp3.FormBody
import java.io.ByteArrayOutputStream
import android.widget.Toast

class SettingActivity : AppCompatActivity() {
    /**
     * Created once in onCreate and reused; its two WeChat click handlers are set again on every
     * tap of the share row, replacing the previous ones.
     */
    lateinit var shareDialog: ShareDialog
    /**
     * Assigned only when the logout row is tapped, and logout() dismisses it, so logout() must not
     * run before that assignment or the lateinit access throws.
     */
    lateinit var logoutDialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        StatusBarUtil.setTranslucent(this, 0)
        // setFlags replaces the paint's whole flag set with just the underline bit, so both
        // agreement labels are drawn underlined like links.
        var paint = useragree.getPaint()
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG)
        var paint1 = userprivate.getPaint()
        paint1.setFlags(Paint.UNDERLINE_TEXT_FLAG)
        actionbar.setBackClick(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })
        shareDialog = ShareDialog(this, R.style.dialog23)

        // The installed package's versionName is shown with a "V" prefix, e.g. "1.2.0" becomes
        // "V1.2.0".
        val info = packageManager.getPackageInfo(packageName, 0)
        val versionName = info.versionName
        vcode.setRightText("V" + versionName)

        vcode.hideRightArrow(View.INVISIBLE)
        share.setOnClickListener {
            shareDialog.show()
            shareDialog.setWXShareFriendClick(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val bmp = BitmapFactory.decodeResource(resources, R.mipmap.logo)
                    val webpage = WXWebpageObject()
                    // Link is Config.HJSQ plus the share path plus the user_id parsed from the
                    // "user" preference, so this needs that preference to hold UserBean JSON.
                    webpage.webpageUrl =
                        Config.HJSQ + "api/publicApi/share/user_id/" + Gson().fromJson(
                            Config.sharedPreferences.getString("user", ""),
                            UserBean::class.java
                        ).user_id
                    val msg = WXMediaMessage(webpage)
                    msg.title = "聚会神器"
                    msg.description = "让你的聚会嗨起来"
                    // Thumbnail is fixed at 100 by 100 pixels with filtering; the decoded logo is
                    // recycled right after, as only the scaled copy is used from here.
                    val thumbBmp: Bitmap =
                        Bitmap.createScaledBitmap(bmp, 100, 100, true)
                    msg.setThumbImage(thumbBmp)
                    bmp.recycle()
                    // bmpToByteArray is called with needRecycle true, so thumbBmp is recycled
                    // inside it and must not be used after this line.
                    msg.thumbData = bmpToByteArray(thumbBmp, true)
                    val req = SendMessageToWX.Req()
                    // Millisecond timestamp as text serves as the request's transaction id.
                    req.transaction =
                        System.currentTimeMillis().toString() //transaction字段用于唯一标识一个请求
                    req.message = msg
                    // WXSceneSession sends the link to a single chat.
                    req.scene = SendMessageToWX.Req.WXSceneSession
                    //调用api接口，发送数据到微信
                    Application.iwxapi.sendReq(req)
                    shareDialog.dismiss()
                }
            })
            // Same steps as the chat share; only the scene differs.
            shareDialog.setWXShareCircleClick(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val bmp = BitmapFactory.decodeResource(resources, R.mipmap.logo)
                    val webpage = WXWebpageObject()
                    webpage.webpageUrl =
                        Config.HJSQ + "api/publicApi/share/user_id/" + Gson().fromJson(
                            Config.sharedPreferences.getString("user", ""),
                            UserBean::class.java
                        ).user_id
                    val msg = WXMediaMessage(webpage)
                    msg.title = "聚会神器"
                    msg.description = "让你的聚会嗨起来"
                    val thumbBmp: Bitmap =
                        Bitmap.createScaledBitmap(bmp, 100, 100, true)
                    msg.setThumbImage(thumbBmp)
                    bmp.recycle()
                    msg.thumbData = bmpToByteArray(thumbBmp, true)
                    val req = SendMessageToWX.Req()
                    req.transaction =
                        System.currentTimeMillis().toString() //transaction字段用于唯一标识一个请求
                    req.message = msg
                    // WXSceneTimeline posts the link to the user's timeline instead of a single
                    // chat.
                    req.scene = SendMessageToWX.Req.WXSceneTimeline
                    //调用api接口，发送数据到微信
                    Application.iwxapi.sendReq(req)
                    shareDialog.dismiss()
                }
            })
        }
        contact.setOnClickListener {
            startActivity(Intent(this, ContactActivity::class.java))
        }
        charge.setOnClickListener {
            // Extra "type" is 1 for this entry point into ChargeActivity.
            startActivity(Intent(this, ChargeActivity::class.java).putExtra("type", 1))
        }
        permission.setOnClickListener {
            startActivity(Intent(this, PermissionActivity::class.java))
        }
        vip.setOnClickListener {
            startActivity(Intent(this, VipActivity::class.java))
        }
        useragree.setOnClickListener {
            startActivity(
                Intent(this, WebActivity::class.java)
                    .putExtra("title", "用户协议")
                    .putExtra("url", Config.HJSQ + "api/AboutApi/about")
            )
        }
        userprivate.setOnClickListener {
            startActivity(
                Intent(this, WebActivity::class.java)
                    .putExtra("title", "隐私政策")
                    .putExtra("url", Config.HJSQ + "api/AboutApi/privacyProtocol")
            )
        }
        real_name.setOnClickListener {
            startActivity(Intent(this, RealActivity::class.java))
        }
        // Each switch starts enabled when its preference key is absent, because the default passed
        // to getBoolean is true.
        if (Config.sharedPreferences.getBoolean("music", true)) {
            smusic.setEnabled(true)
        } else {
            smusic.setEnabled(false)
        }
        if (Config.sharedPreferences.getBoolean("vibrate", true)) {
            svibrate.setEnabled(true)
        } else {
            svibrate.setEnabled(false)
        }
        if (Config.sharedPreferences.getBoolean("hm", true)) {
            hm.setEnabled(true)
        } else {
            hm.setEnabled(false)
        }
        // Each tap flips the switch and writes the new value; commit writes synchronously, so the
        // value is stored before the handler returns.
        music.setOnClickListener(View.OnClickListener {
            if (!smusic.isEnabled) {
                smusic.setEnabled(true);
                Config.editor.putBoolean("music", true)
                Config.editor.commit()
            } else {
                smusic.setEnabled(false);
                Config.editor.putBoolean("music", false)
                Config.editor.commit()
            }
        })
        vibrate.setOnClickListener(View.OnClickListener {
            if (!svibrate.isEnabled) {
                svibrate.setEnabled(true);
                Config.editor.putBoolean("vibrate", true)
                Config.editor.commit()
            } else {
                svibrate.setEnabled(false);
                Config.editor.putBoolean("vibrate", false)
                Config.editor.commit()
            }
        })
        homemusice.setOnClickListener(View.OnClickListener {
            if (!hm.isEnabled) {
                hm.setEnabled(true);
                Config.editor.putBoolean("hm", true)
                Config.editor.commit()
            } else {
                hm.setEnabled(false);
                Config.editor.putBoolean("hm", false)
                Config.editor.commit()
            }
        })
        // Only the view state flips here; no preference key is written for autoin or autostart.
        rlautoin.setOnClickListener(View.OnClickListener {
            if (autoin.isEnabled) {
                autoin.setEnabled(false)
            } else {
                autoin.setEnabled(true)
            }

        })
        rlautostart.setOnClickListener(View.OnClickListener {
            if (autostart.isEnabled) {
                autostart.setEnabled(false)
            } else {
                autostart.setEnabled(true)
            }

        })
        // Removing the token signs the user out locally, with no server call. CLEAR_TASK with
        // NEW_TASK empties the task before LoginActivity starts, so Back cannot return here.
        quit.setOnClickListener{
            Config.editor.remove("token")
            Config.editor.commit()
            startActivity(Intent(this,LoginActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))

        }
        logout.setOnClickListener{
            // A new dialog is built on each tap and stored in the field, so both the cancel button
            // and logout() dismiss the one currently shown.
            logoutDialog = AlertDialog.Builder(this)
                .setMessage("账号注销后任何数据不可恢复，软件官方不承担任何责任，请慎重！！")
                .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface?, p1: Int) {
                      // Confirming only sends the request; the dialog stays open until logout()
                      // sees a status of 1.
                      logout()
                    }
                })
                .setNegativeButton("再想想",object :DialogInterface.OnClickListener{
                    override fun onClick(dialogInterface: DialogInterface?, p1: Int) {
                        logoutDialog.dismiss()
                    }
                })
                .create()
            logoutDialog.show()
        }


    }

    /**
     * Encodes the bitmap as PNG bytes. The quality argument of 100 has no effect, as PNG is
     * lossless. Recycling happens after compress has copied the pixels into the stream, so the
     * returned bytes do not depend on the bitmap.
     */
    fun bmpToByteArray(bitmap: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bitmap.recycle()
        }
        val result: ByteArray = output.toByteArray()
        try {
            // Closing a ByteArrayOutputStream has no effect, so the catch only guards the declared
            // exception.
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
    /**
     * Asks the server to close the account identified by the stored token. An absent token is sent
     * as an empty string, since getString falls back to "".
     */
    fun logout(){
        HttpUtils().request(
            Config.HJSQ + "api/CloseAccountApi/applyCloseAccount",
            FormBody.Builder()
                .add("token", Config.sharedPreferences.getString("token", ""))
                .build()
        ) {
            // Response is parsed with fastjson; "info" feeds the toast and "status" decides the
            // outcome.
            val result = JSON.parseObject(it)
            // Toast goes through runOnUiThread so it shows on the main thread whichever thread
            // delivers the response.
            runOnUiThread(object :Runnable{
                override fun run() {
                    Toast.makeText(this@SettingActivity,result.getString("info"),Toast.LENGTH_SHORT).show()
                }
            })
            // getIntValue yields 0 for a missing status, so only an explicit 1 clears the token,
            // closes the dialog and restarts the task at LoginActivity.
            if(result.getIntValue("status")==1){
                Config.editor.remove("token").commit()
                logoutDialog.dismiss()
                startActivity(Intent(this@SettingActivity,LoginActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
            }

        }
    }
}
