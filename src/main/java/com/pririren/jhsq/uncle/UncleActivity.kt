/*
 * Lets the user pick one of four uncle styles and opens StartActivity with the chosen one. When
 * isDuoren is set in the extras, a click instead posts gameStart to the server. The socket
 * listener built in onCreate then opens StartActivity once a startgame message arrives, passing
 * head_style_id minus one as type together with the whole incoming bundle. Style two stays gated
 * until getLoginInfo reports at least three invites, and style four until IsVipUtils reports VIP.
 * The same screen also shares an invite link to WeChat, shows rules fetched from the server, and
 * finishes on a "quit" EventBus message.
 */
package com.pririren.jhsq.uncle

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.Application
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.FlashGameBean
import com.pririren.jhsq.bean.RuleBean
import com.pririren.jhsq.bean.User
import com.pririren.jhsq.bean.UserBean
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.dialog.RuleDialog
import com.pririren.jhsq.dialog.ShareDialog
import com.pririren.jhsq.setting.VipActivity
import com.pririren.jhsq.utils.IsVipUtils
import com.pririren.jhsq.utils.WebSocketUtils
import com.pririren.jhsq.widget.ActionBar
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import kotlinx.android.synthetic.main.activity_uncle.*
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.ByteArrayOutputStream

class UncleActivity : AppCompatActivity() {


    /**
     * Extras the activity was started with. onCreate dereferences them with !!, so the activity
     * must be started with extras, and room launches forward them whole to StartActivity.
     */
    lateinit var bundle: Bundle
    /**
     * Invite count parsed by getLoginInfo. It stays 0 until that request returns, so uncle2 clicks
     * made before then show the too-few-invites toast.
     */
    var invitenum=0
    lateinit var shareDialog: ShareDialog
    var type=0
    /**
     * Read once from extras in onCreate. When false, roomno, game, users and listener are never
     * assigned, and every gameStart call and the listener reinstall in onRestart are guarded by
     * this flag.
     */
    var isDuoren=false
    var roomno=""
    /**
     * The room's game entry; its game_config_id goes into each gameStart request.
     */
    lateinit var game:FlashGameBean.Data.Game
    var users: MutableList<User> = ArrayList()
    var inviteCount=0
    /**
     * Kept as a field so onRestart can reinstall the same socket handler.
     */
    lateinit var listener: (String) -> Unit

    /** The board sets its own socket listener; back on the picker (e.g. "change style") this one takes over again. */
    override fun onRestart() {
        super.onRestart()
        if (isDuoren) WebSocketUtils().setListener(listener)
    }
    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the screen, so this check keeps the same subscriber from
        // being registered twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }
    // a picker that is gone leaves the bus
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_uncle)
        StatusBarUtil.setTranslucent(this,0)
        actionbar.setBackClick { finish() }
        shareDialog = ShareDialog(this, R.style.dialog23)
        getLoginInfo()

        bundle=intent.extras!!
         isDuoren=bundle.getBoolean("isDuoren")
        val loginBean = Gson().fromJson(Config.sharedPreferences.getString("user", ""), UserBean::class.java)

        if (isDuoren){
            // Room number sent as room_no by gameStart; it defaults to empty when the extra is
            // absent.
            roomno=bundle.getString("roomno","")

            game=bundle.getSerializable("bean") as FlashGameBean.Data.Game
            users=bundle.getSerializable("users") as ArrayList<User>

            //监听websocket消息
            var webSocketUtils= WebSocketUtils()
            // Parses each socket text as JSON and acts only on type startgame, reading message as
            // a nested JSON string. For example, head_style_id 3 with bomb_head_no 5 starts
            // StartActivity with type 2 and bombhead 5.
            listener = {
                Log.e("--uncle 消息",it.toString())
                var jsonobj= JSON.parseObject(it)
                if (jsonobj.getString("type")=="startgame"){

                    val messageobj= JSON.parseObject(jsonobj.getString("message"))
                    val  headStyleId=   messageobj.getIntValue("head_style_id")
                    val bombHeadNo=   messageobj.getIntValue("bomb_head_no")

                    var intent= Intent(this@UncleActivity, StartActivity::class.java)
                        .putExtra("type",headStyleId-1)
                        .putExtra("bombhead",bombHeadNo)
                    // Carries the original extras (isDuoren, roomno, bean, users) along with type
                    // and bombhead.
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            }
            webSocketUtils.setListener(listener)

        }

        // Single-player starts use the view's own getType(). In a room, style 1 is sent to the
        // server as head_style_id 1, and the launch waits for the socket reply.
        uncle1.setOnClickListener {

            if (isDuoren){
                gameStart(1)
            }else {

                startActivity(Intent(this@UncleActivity, StartActivity::class.java)
                    .putExtra("type",uncle1.getType())

                )
            }


        }
        uncle2.setOnClickListener {


            // Checked before the room branch, so the invite gate applies in both modes.
            if (invitenum<3){
                Toast.makeText(this@UncleActivity,"邀请人数未达到3人",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            var intent= Intent(this@UncleActivity, StartActivity::class.java)
                .putExtra("type",uncle2.getType())

            // in a room every style asks the server to start, as uncle1 does
            if (isDuoren) { gameStart(2); return@setOnClickListener }
            intent.putExtras(bundle)

            startActivity(intent)

        }
        uncle3.setOnClickListener {
            if (isDuoren) { gameStart(3); return@setOnClickListener }
            startActivity(Intent(this@UncleActivity, StartActivity::class.java)
                .putExtra("type",uncle3.getType())

            )

        }
        uncle4.setOnClickListener {


            val cliuncle=uncle4
            // The VIP result arrives in a callback. The room path hands style 4 to the server
            // instead of launching, and the denial toast is posted through runOnUiThread.
            IsVipUtils().getVip({
                if (it && isDuoren) gameStart(4)
                else if (it){
                    var intent= Intent(this@UncleActivity, StartActivity::class.java)
                        .putExtra("type",cliuncle.getType())
                    intent.putExtras(bundle)
                    startActivity(intent)

                }else{
                    runOnUiThread {
                        Toast.makeText(this@UncleActivity,"开通VIP后可以解锁",Toast.LENGTH_SHORT).show()
                    }

                }
            })
        }

        // A tap on the lock opens VipActivity instead of the style.
        uncle4.setLockVipClick {
            startActivity(Intent(this@UncleActivity,VipActivity::class.java))
        }


        // Sets uncle4's lock overlay from a separate VIP query at creation. The click handler asks
        // again, so the result is not cached here.
        IsVipUtils().getVip({
            if (it){

                runOnUiThread {
                    uncle4.showLocked(false)
                }
            }else{
                runOnUiThread {
                    uncle4.showLocked(true)
                }

            }
        })

        invite.setOnClickListener {
            shareDialog.show()

            shareDialog.setWXShareFriendClick {

                // Builds a web-page share of Config.HJSQ plus the share path and the stored user's
                // user_id, with a 100x100 thumbnail scaled from the logo.
                val bmp = BitmapFactory.decodeResource(resources, R.mipmap.logo)
                val webpage = WXWebpageObject()
                webpage.webpageUrl = Config.HJSQ+"api/publicApi/share/user_id/"+Gson().fromJson(Config.sharedPreferences.getString("user", ""), UserBean::class.java).user_id
                val msg = WXMediaMessage(webpage)
                msg.title = "聚会神器"
                msg.description = "让你的聚会嗨起来"
                val thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true)
                msg.setThumbImage(thumbBmp)
                // The full-size logo is recycled once the scaled copy exists; bmpToByteArray then
                // recycles the thumbnail after encoding it.
                bmp.recycle()
                msg.thumbData = bmpToByteArray(thumbBmp, true)
                val req = SendMessageToWX.Req()
                // The current time in milliseconds serves as the request's transaction tag.
                req.transaction = System.currentTimeMillis().toString()
                req.message = msg
                req.scene = SendMessageToWX.Req.WXSceneSession//聊天界面
                Application.iwxapi.sendReq(req)   //发送到微信
                shareDialog.dismiss()
            }
            // Same as the chat share except that the scene is WXSceneTimeline.
            shareDialog.setWXShareCircleClick {
                val bmp = BitmapFactory.decodeResource(resources, R.mipmap.logo)
                val webpage = WXWebpageObject()
                webpage.webpageUrl = Config.HJSQ+"api/publicApi/share/user_id/"+Gson().fromJson(Config.sharedPreferences.getString("user", ""), UserBean::class.java).user_id
                val msg = WXMediaMessage(webpage)
                msg.title = "聚会神器"
                msg.description = "让你的聚会嗨起来"
                val thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true)
                msg.setThumbImage(thumbBmp)
                bmp.recycle()
                msg.thumbData = bmpToByteArray(thumbBmp, true)
                val req = SendMessageToWX.Req()
                req.transaction = System.currentTimeMillis().toString()
                req.message = msg
                req.scene = SendMessageToWX.Req.WXSceneTimeline
                Application.iwxapi.sendReq(req)   //发送到微信
                shareDialog.dismiss()
            }

        }
        // One dialog instance is reused for every rules fetch.
        val ruleDialog= RuleDialog(this, R.style.dialog22)
        ruleancle.setOnClickListener {
            val uri=Config.HJSQ +"api/ArticleApi/gameRules"
            // Rules are requested by game title. The response is parsed as RuleBean, and its data
            // is shown on the main thread.
            val body= FormBody.Builder()
                .add("title","愤怒大叔")
                .build()
            HttpUtils().request(uri,body){
                Log.e("--",it.toString())
                val ruleBean=Gson().fromJson(it,RuleBean::class.java)
                runOnUiThread {
                    ruleDialog.show()
                    ruleDialog.setRule(ruleBean.data)
                }

            }
        }



    }
    /**
     * Posts the stored token. On status "1" it reads UserLoginTimes and UserInviteCount from data,
     * shows both in lihint and stores the count in invitenum. A count of 3 or more unlocks uncle2,
     * while lower counts leave its lock as it is.
     */
    private fun getLoginInfo(){
        val uri=Config.HJSQ +"api/userApi/getUserLoginTimes"
        val body=FormBody.Builder()
            .add("token", Config.sharedPreferences.getString("token",""))
            .build()
        HttpUtils().request(uri,body){

            val  resoutobj= JSON.parseObject(it)
            if (resoutobj.getString("status")=="1"){
                val dataobj= JSON.parseObject(resoutobj.getString("data"))
                val UserLoginTimes=dataobj.getString("UserLoginTimes")
                val UserInviteCount=dataobj.getString("UserInviteCount")
                runOnUiThread {
                    val lihint=findViewById<TextView>(R.id.lihint)
                    lihint.setText("你已经连续登陆${UserLoginTimes}天，邀请${UserInviteCount}位好友！")
                    invitenum=Integer.parseInt(UserInviteCount)
                    if (invitenum>=3){

                        uncle2.showLocked(false)
                    }
                }

            }


        }


    }

     /**
      * Encodes the bitmap as lossless PNG, where the quality of 100 is ignored, and returns the
      * bytes. With needRecycle true the bitmap is unusable afterwards, so callers must not draw it
      * again.
      */
     fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }
    /**
     * Asks the server to start the room's game with the chosen style, 1 to 4, as head_style_id.
     * The response is not read, because the launch happens when the socket listener sees
     * startgame.
     */
    fun gameStart(type:Int){
        val uri=Config.HJSQ +"api/TriggeredMoment/gameStart"
        val body=FormBody.Builder()
            .add("token", Config.sharedPreferences.getString("token",""))
            .add("room_no",roomno)
            .add("game_config_id",game.game_config_id)
            .add("head_style_id",type.toString())
            .build()
        HttpUtils().request(uri,body){

        }

    }
    /**
     * Delivered on the main thread; any string other than "quit" posted on the bus is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: String) {
        if (message=="quit"){

            finish()
        }
    }
}
