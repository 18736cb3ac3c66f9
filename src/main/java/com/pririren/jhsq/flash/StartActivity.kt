/*
 * Entry screen for a flash game, taking the game passed in the intent under "bean" and letting the
 * player create or join a room. Create opens CreatRoomActivity with room number "0" and type
 * "create". Join opens AddRoomDialog and checks the entered code. It then sends an init message
 * carrying the stored token through WebSocketUtils and posts the joinRoom form. A reply with
 * status 1 opens CreatRoomActivity in "join" mode with that room number. A reply with status 0
 * shows the server's info text. Both paths finish this activity, so it does not stay on the back
 * stack.
 */
package com.pririren.jhsq.flash

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.FlashGameBean
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.dialog.AddRoomDialog
import com.pririren.jhsq.utils.WebSocketUtils
import com.pririren.jhsq.widget.ActionBar

import okhttp3.FormBody

class StartActivity : AppCompatActivity() {
    var type:String = ""
    lateinit var game:FlashGameBean.Data.Game
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flash)
        StatusBarUtil.setTranslucent(this, 0)
        findViewById<ActionBar>(R.id.actionbar)
            .setBackClick {
                finish()
            }
        // The non-null cast throws if the "bean" extra is missing or of another type. Both click
        // handlers rely on game being set here.
        game = intent.getSerializableExtra("bean") as FlashGameBean.Data.Game
        Log.e("--", JSON.toJSONString(game))

        findViewById<ImageView>(R.id.createroom).setOnClickListener {
            startActivity(Intent(this, CreatRoomActivity::class.java)
                .putExtra("bean", game)
                .putExtra("roomno", "0")
                .putExtra("type","create")
            )
            finish()
        }


        findViewById<ImageView>(R.id.joninroom).setOnClickListener {
            var addRoomDialog = AddRoomDialog(this, R.style.dialog)
            addRoomDialog.show()
            addRoomDialog.join {
                Log.e("--房间号",addRoomDialog.getRoomCode())

                var roomCode = addRoomDialog.getRoomCode()
                // A null or empty code stops before any socket or network work, showing only a
                // prompt.
                if (roomCode.isNullOrEmpty()){
                    runOnUiThread {
                        Toast.makeText(this@StartActivity,"请输入房间号",Toast.LENGTH_SHORT)
                            .show()

                    }
                    return@join
                }

                // The socket init message goes out before the HTTP join request is built.
                WebSocketUtils.getInstant()
                var json = JSONObject()
                json.put("token",Config.sharedPreferences.getString("token",""))
                json.put("type","init")
                var webjson = json.toJSONString()
                WebSocketUtils.send(webjson)



                var httpUtils = HttpUtils()
                var url = Config.HJSQ+"api/RoomApi/joinRoom"

                // room_no is read from the dialog again rather than from roomCode, while the later
                // extra uses roomCode.
                var body = FormBody.Builder()
                    .add("token",Config.sharedPreferences.getString("token",""))
                    .add("room_no",addRoomDialog.getRoomCode())
                    .add("game_config_id",game.game_config_id)
                    .add("game_identification",game.game_identification)
                    .build()
                // The callback uses runOnUiThread only for the failure toast. Any status other
                // than 0 or 1 leaves the screen unchanged.
                httpUtils.request(url,body){

                    Log.e("--",it)
                    var json = JSON.parseObject(it)
                    if (json.getIntValue("status") == 0){
                        runOnUiThread {
                            Toast.makeText(this@StartActivity,json.getString("info"),Toast.LENGTH_SHORT)
                                .show()
                        }
                    }else if (json.getIntValue("status") == 1){
                        // Unlike create, this passes the entered code as roomno and also adds
                        // game_config_id under "configid".
                        startActivity(Intent(this@StartActivity, CreatRoomActivity::class.java)
                            .putExtra("bean", game)
                            .putExtra("type", "join")
                            .putExtra("roomno", roomCode).putExtra("configid", game.game_config_id))
                        finish()
                    }

                }





            }
        }

    }
}
