/*
 * Handles taps on the dice-mode start button, using the activity as shared state: gznum (dice
 * count), gzindex (rolled faces), isDuoren (multiplayer) and the starthint label. A tap is refused
 * when no count is chosen or when CheckFreeNumUtils reports the "gz" allowance used up. The label
 * then picks the step: "再来一次" resets for a new round, and any other text shakes. In multiplayer,
 * only the user for whom isThisUser is true sends a request to the server; the others get a
 * waiting runnable posted. In single play the shake is done on the device: sound, animation, a
 * fresh roll, the free-use record and one image per die.
 */
package com.pririren.jhsq.dice

import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.pririren.jhsq.R
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.utils.CheckFreeNumUtils
import com.pririren.jhsq.utils.FreeNumUtils
import com.pririren.jhsq.utils.MusiciPlayUtils
import com.pririren.jhsq.utils.SettingUtils

import okhttp3.FormBody

class DiceActivityGzClickListener: View.OnClickListener {

    /**
     * Every branch reads or changes this activity's views and fields, so the listener keeps no
     * state of its own.
     */
    var activity: DiceActivity


     constructor(activity: DiceActivity) {
         this.activity = activity

     }
    override fun onClick(v: View?) {
        // A count of zero means none has been picked yet, so nothing else runs.
        if (activity.gznum == 0){
            Toast.makeText(activity, "请选择骰子个数", Toast.LENGTH_SHORT).show()
        }else{
            // A true result stops play here; only the single-player shake below calls
            // FreeNumUtils.setNumTime("gz").
            if (CheckFreeNumUtils.checkFreeNum("gz")){
                Toast.makeText(activity, "今日免费次数已用完", Toast.LENGTH_SHORT).show()
            }else{

                //开始
                if (activity.findViewById<TextView>(R.id.starthint).text.equals("再来一次")){
                    if (activity.isDuoren){
                        //判断申请用户是否为自己
                        if (activity.isThisUser()){
                            // Sends the token, room, game config id and chosen count;
                            // ReplayLogListener receives the answer.
                            HttpUtils().request(Config.HJSQ+"index.php/api/DiceMode/gameStart", FormBody.Builder().add("token", Config.sharedPreferences.getString("token", "")).add("room_no",activity.roomno).add("game_config_id",activity.game.game_config_id).add("num",activity.gznum.toString()).build(), ReplayLogListener())
                        }else{
                            // Users other than the one allowed to restart only get
                            // ReplayWaitRunnable posted on the UI thread.
                            activity.runOnUiThread(ReplayWaitRunnable(this))
                        }
                    }else{

                        activity.findViewById<ImageView>(R.id.closeimg).visibility = View.VISIBLE
                        activity.findViewById<ImageView>(R.id.openimg).visibility = View.GONE
                        // Moves the closed cup down by an eighth of its current y over 400 ms,
                        // e.g. y = 800 gives 100 px.
                        val translateAnimation = TranslateAnimation(0f, 0f, 0f, activity.findViewById<ImageView>(R.id.closeimg).y/8)
                        translateAnimation.duration = 400L
                        translateAnimation.repeatMode = Animation.RESTART
                        activity.findViewById<ImageView>(R.id.closeimg).animation = translateAnimation
                        var lp: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                        // The top margin is set to the cup's current y so it keeps its place after
                        // its layout params are replaced.
                        lp.setMargins(0, activity.findViewById<ImageView>(R.id.closeimg).y.toInt(), 0, 0)
                        activity.findViewById<ImageView>(R.id.closeimg).layoutParams = lp

                        activity.findViewById<RelativeLayout>(R.id.gzbox).visibility = View.GONE
                        activity.findViewById<TextView>(R.id.starthint).text = "摇一摇"
                        if (activity.findViewById<LinearLayout>(R.id.closebox).visibility == View.VISIBLE){
                            activity.findViewById<LinearLayout>(R.id.closebox).visibility = View.GONE
                        }
                        activity.findViewById<LinearLayout>(R.id.countbox).visibility = View.VISIBLE
                        activity.findViewById<LinearLayout>(R.id.selectnum).visibility = View.GONE
                    }

                }else{
                    if (activity.isDuoren){
                        if (activity.isThisUser()){
                            // Sends the text form of gzindex as "numbers"; ShakeRequestCallback
                            // gets this listener so it can reach the activity.
                            HttpUtils().request(Config.HJSQ+"index.php/api/DiceMode/shakeDice", FormBody.Builder().add("token", Config.sharedPreferences.getString("token", "")).add("room_no",activity.roomno).add("game_config_id",activity.game.game_config_id).add("numbers",activity.gzindex.toString()).build(), ShakeRequestCallback(this))
                        }else{
                            activity.runOnUiThread(ShakeWaitRunnable(this))
                        }

                    }else {
                        if (SettingUtils.music()){
                            MusiciPlayUtils().play(activity, R.raw.ysz)
                        }
                        activity.shakeAnimation()
                        activity.isUp = false
                        // Clearing first means gzindex holds only this roll; the loop below reads
                        // gzindex[0 until gznum], so getGZRandmo must add at least gznum values.
                        activity.gzindex.clear()
                        activity.getGZRandmo(activity.gznum)
                        FreeNumUtils.setNumTime("gz")
                        activity.findViewById<LinearLayout>(R.id.countbox).visibility = View.VISIBLE
                        activity.findViewById<LinearLayout>(R.id.selectnum).visibility = View.GONE
                        // Each count has its own array of view ids, e.g. gznum = 3 shows the dice
                        // in type3[0], type3[1] and type3[2].
                        for (i in 0 until activity.gznum){
                            Log.e("--骰子数",activity.gzindex[i].toString())
                            var view: ImageView? = null
                            if (activity.gznum==1){
                                view = activity.findViewById(activity.type1[i])
                                if (i == 0){
                                    // Under every count, saveRecored runs once per roll, on the
                                    // last die (i == gznum - 1).
                                    activity.saveRecored(view, i)
                                }
                            }
                            if (activity.gznum==2){
                                view = activity.findViewById(activity.type2[i])
                                if (i == 1){
                                    activity.saveRecored(view, i)
                                }
                            }
                            if (activity.gznum==3){
                                view = activity.findViewById(activity.type3[i])
                                if (i == 2){
                                    activity.saveRecored(view, i)
                                }
                            }
                            if (activity.gznum==4){
                                view = activity.findViewById(activity.type4[i])
                                if (i == 3){
                                    activity.saveRecored(view, i)
                                }
                            }
                            if (activity.gznum==5){
                                view = activity.findViewById(activity.type5[i])
                                if (i == 4){
                                    activity.saveRecored(view, i)
                                }
                            }
                            if (activity.gznum==6){
                                view = activity.findViewById(activity.type6[i])
                                if (i == 5){
                                    activity.saveRecored(view, i)
                                }
                            }

                            // Face value v maps to gzs[v - 1], e.g. 4 shows gzs[3]. A gznum
                            // outside 1 to 6 leaves view null, and the !! then throws.
                            view!!.setImageResource(activity.gzs[activity.gzindex[i]-1])
                            view.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

}
