/*
 * Starts a dice round on the server, ignoring the message it is invoked with. It posts the saved
 * token, the activity's room number, game config id and die count gznum as a form, stores the
 * user_id from the reply in the activity's nextuid, and shows the count box.
 */
package com.pririren.jhsq.dice

import android.view.View
import android.widget.LinearLayout
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.pririren.jhsq.R
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import okhttp3.FormBody
import okhttp3.RequestBody

class GameStartHandler(private val handler: StartButtonHandler) : (String) -> Unit {
    override fun invoke(message: String) {
        val httpUtils = HttpUtils()
        val gameStart = Config.HJSQ + "index.php/api/DiceMode/gameStart"
        val body: RequestBody = FormBody.Builder()
            .add("token", Config.sharedPreferences.getString("token", ""))
            .add("room_no", handler.activity.roomno)
            .add("game_config_id", handler.activity.game.game_config_id)
            .add("num", handler.activity.gznum.toString())
            .build()
        httpUtils.request(
            gameStart,
            body
        ){
            // The data field is itself a JSON string, so it is parsed twice.
            val parseObject: JSONObject = JSON.parseObject(JSON.parseObject(it).getString("data"))
            handler.activity.nextuid =
                parseObject.getString("user_id")
        }

        handler.activity.runOnUiThread {
            val count = handler.activity.findViewById<LinearLayout>(R.id.countbox)
            count.visibility = View.VISIBLE
        }
    }
}
