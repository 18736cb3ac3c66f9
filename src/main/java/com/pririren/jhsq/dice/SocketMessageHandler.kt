/*
 * Dispatches each socket message on its type field, read with fastjson, and reads most payloads
 * into Gson beans. choicesDiceNumber sets the die count gznum. startgame and shakeDice replace the
 * faces in gzindex and the user id in nextuid. quitRoom rebuilds the user row, and openDice
 * reveals the dice. DiceActivity fields are written on the calling thread, while views change
 * inside runOnUiThread blocks. The reveal draws whatever gznum and gzindex earlier messages left,
 * and the activity's isUp flag chooses between revealing and waiting.
 */
package com.pririren.jhsq.dice

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.ChoicesDiceNumber
import com.pririren.jhsq.bean.SZShakeBean
import com.pririren.jhsq.bean.SZStartGame
import com.pririren.jhsq.bean.User
import com.pririren.jhsq.widget.UserView

class SocketMessageHandler(val activity: DiceActivity) : (String) -> Unit {
    override fun invoke(message: String) {
        Log.e("--消息", message)
        val parseObject = JSON.parseObject(message)
        if (parseObject.getString("type") == "choicesDiceNumber") {
            val choicesDiceNumber: ChoicesDiceNumber = Gson().fromJson(
                message,
                ChoicesDiceNumber::class.java
            )
            // dicenumber arrives as a string, and toInt throws if it is not a number, so in that
            // case gznum keeps its old value.
            activity.gznum = choicesDiceNumber.message.dicenumber.toInt()
            activity.runOnUiThread(ChoicesDiceNumberRunnable(this, choicesDiceNumber))
        }
        if (parseObject.getString("type") == "startgame") {
            val szStartGame: SZStartGame = Gson().fromJson(
                message,
                SZStartGame::class.java
            )
            // A new list replaces the old one, which a reveal on the UI thread may still be reading.
            activity.gzindex = szStartGame.message.numbers.toMutableList()
            // Every member learns who moves first, not only the one whose gameStart reply names it.
            activity.nextuid = szStartGame.message.nextUserData.user_id
            Log.e("--", activity.gzindex.toString())
            val start = activity.findViewById<TextView>(R.id.starthint)
            // Every startgame updates the shared state, but the board is reset through
            // StartGameRunnable only when the hint already reads 再来一次, the text a finished reveal
            // below leaves there.
            if (start.text == "再来一次") {
                activity.runOnUiThread(StartGameRunnable(this, szStartGame))
            }
        }
        if (parseObject.getString("type") == "shakeDice") {
            activity.runOnUiThread(ShakeDiceRunnable(this))
            val shakeBean: SZShakeBean = Gson().fromJson(
                message,
                SZShakeBean::class.java
            )
            activity.nextuid = shakeBean.message.user_id
            Log.e("--yao", activity.nextuid.toString())
            activity.gzindex = shakeBean.message.numbers.toMutableList()
        }
        // Every type other than openDice enters this branch, so choicesDiceNumber, startgame and
        // shakeDice pass through it too, but only quitRoom acts here.
        if (parseObject.getString("type") != "openDice") {
            if (parseObject.getString("type") == "quitRoom") {
                // The message field is a JSON string, parsed again to reach userlist.
                val quitMessage =
                    JSON.parseObject(JSON.parseObject(message).getString("message"))
                // The remaining members replace the whole users list, and the views below are
                // rebuilt from it.
                activity.users =
                    JSON.parseArray(quitMessage.getString("userlist"), User::class.java) as ArrayList<User>
                // Rebuild the list of users in the room
                activity.runOnUiThread {
                    // Clearing first drops the member who left and avoids duplicates; then one
                    // UserView is added per user, in list order.
                    activity.findViewById<LinearLayout>(R.id.usersbox).removeAllViews()
                    val size =
                        activity.users.size
                    for (i in 0 until size) {
                        val user =
                            activity.users[i]
                        val userView = UserView(activity)
                        userView.setHead(
                            user.head_picture
                        )
                        userView.setNick(user.nickname)
                        // Only a manager value equal to the string 1 gets the 房主 tag; any other
                        // value, null included, gets 房客.
                        if (user.manager == "1") userView.setBotTag("房主") else userView.setBotTag(
                            "房客"
                        )
                        val lp = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        activity.findViewById<LinearLayout>(R.id.usersbox).addView(userView, lp)
                    }
                }
            }
        } else if (activity.isUp) {
            // isUp is set to true at the end of a reveal below, so a later openDice goes to
            // OpenDiceWaitRunnable instead of revealing again.
            activity.runOnUiThread(OpenDiceWaitRunnable(this))
        } else {
            // The openDice payload is read with the SZShakeBean shape, and only its user_id is
            // used; the faces shown come from gzindex as stored by startgame or shakeDice.
            val shakeBean = Gson().fromJson(
                message,
                SZShakeBean::class.java
            )
            activity.nextuid = shakeBean.message.user_id
            Log.e("--open", activity.nextuid.toString())
            activity.runOnUiThread {
                activity.findViewById<LinearLayout>(R.id.openbox)
                    .visibility = View.GONE
                activity.findViewById<ImageView>(R.id.closeimg).visibility = View.GONE
                activity.findViewById<ImageView>(R.id.openimg).visibility = View.VISIBLE
                activity.openAnimation()
                activity.findViewById<RelativeLayout>(R.id.gzbox)
                    .visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.closebox)
                    .visibility = View.VISIBLE
                val lp = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // setMargins takes pixels, so closebox sits 60 px below the top of its parent at
                // any screen density.
                lp.setMargins(0, 60, 0, 0)
                activity.findViewById<LinearLayout>(R.id.closebox)
                    .layoutParams = lp
                // Show each die face; the last die of the layout is also recorded
                for (i in 0 until activity.gznum) {
                    // gznum must be 1 to 6: otherwise imgv stays null and the !! below throws, and
                    // a gznum of 0 or less skips the loop and shows no dice.
                    var imgv: ImageView? = null
                    // Each count reads its own id array. For gznum 3, the ids come from type3[0],
                    // type3[1] and type3[2], and saveRecored gets the third view with i = 2.
                    if (activity.gznum == 1) {
                        imgv =
                            activity.findViewById(activity.type1[i])
                        if (i == 0) {
                            activity.saveRecored(
                                imgv as ImageView,
                                i
                            )
                        }
                    }
                    if (activity.gznum == 2) {
                        imgv =
                            activity.findViewById(activity.type2[i])
                        if (i == 1) {
                            activity.saveRecored(
                                imgv as ImageView,
                                i
                            )
                        }
                    }
                    if (activity.gznum == 3) {
                        imgv =
                            activity.findViewById(activity.type3[i])
                        if (i == 2) {
                            activity.saveRecored(
                                imgv as ImageView,
                                i
                            )
                        }
                    }
                    if (activity.gznum == 4) {
                        imgv =
                            activity.findViewById(activity.type4[i])
                        if (i == 3) {
                            activity.saveRecored(
                                imgv as ImageView,
                                i
                            )
                        }
                    }
                    if (activity.gznum == 5) {
                        imgv =
                            activity.findViewById(activity.type5[i])
                        if (i == 4) {
                            activity.saveRecored(
                                imgv as ImageView,
                                i
                            )
                        }
                    }
                    if (activity.gznum == 6) {
                        imgv =
                            activity.findViewById(activity.type6[i])
                        if (i == 5) {
                            activity.saveRecored(
                                imgv as ImageView,
                                i
                            )
                        }
                    }
                    // gzindex values count from 1, so one is subtracted to index gzs. A face of 4
                    // shows gzs[3]. gzindex must hold at least gznum entries.
                    imgv!!.setImageResource(activity.gzs[activity.gzindex[i] - 1])
                    imgv.visibility = View.VISIBLE
                }
                // This text is what lets the next startgame message reset the board.
                activity.findViewById<TextView>(R.id.starthint).text = "再来一次"
                // From here on, openDice messages take the wait branch above.
                activity.isUp = true
            }
        }
    }
}
