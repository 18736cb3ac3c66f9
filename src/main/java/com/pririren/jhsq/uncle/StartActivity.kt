/*
 * Runs an angry-uncle head game on a board of sixteen tappable heads, four per row in llone,
 * lltwo, llthree and llfour; each head is a TextView whose hidden text is its 0-based index. In
 * single-player mode the activity picks the angry head itself. Tapping a safe head flies it off
 * the top, and tapping the angry one opens UncleEndDialog and records a free play. In multiplayer
 * mode (isDuoren) room data comes from the intent extras, taps go to the server through cut, and a
 * WebSocket listener applies server messages: "cut" hides a head or ends the round, "quitRoom"
 * redraws the player list and "startgame" rebuilds the board. Fields such as uncle, angeryUncle,
 * thisuid, nextuid and users are shared by the tap handlers, the socket handler and the end
 * dialog, and restarts come from the dialog or a "refresh" EventBus string.
 */
package com.pririren.jhsq.uncle

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.FlashGameBean
import com.pririren.jhsq.bean.RuleBean
import com.pririren.jhsq.bean.TriggerCutBean
import com.pririren.jhsq.bean.TriggeredMBean
import com.pririren.jhsq.bean.UncleStartGame
import com.pririren.jhsq.bean.User
import com.pririren.jhsq.bean.UserBean
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.dialog.RuleDialog
import com.pririren.jhsq.dialog.UncleEndDialog
import com.pririren.jhsq.punish.PunishActivity
import com.pririren.jhsq.utils.CheckFreeNumUtils
import com.pririren.jhsq.utils.FreeNumUtils
import com.pririren.jhsq.utils.MusiciPlayUtils
import com.pririren.jhsq.utils.SettingUtils
import com.pririren.jhsq.utils.WebSocketUtils
import com.pririren.jhsq.widget.UserView
import kotlinx.android.synthetic.main.activity_start.*
import okhttp3.FormBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StartActivity : AppCompatActivity() {
    /**
     * Holds the intent extras; set in onCreate with !!, so the activity must be started with
     * extras even in single player.
     */
    lateinit var bundle: Bundle
    /**
     * Created once in onCreate and reused for every round; showEnd sets its actions again each
     * time it opens.
     */
    lateinit var uncleEndDialog: UncleEndDialog

    /**
     * Parsed from the "user" JSON string in shared preferences; only its user_id is used, copied
     * into thisuid.
     */
    lateinit var userBean:UserBean
    /**
     * Comes from the "type" extra (default 0) and indexes imageTypes, so it must be 0 to 3 or
     * setting a head background throws.
     */
    var type = 0
    /**
     * Four head images; every head on the board and the end dialog icon use the entry at type.
     */
    var imageTypes = mutableListOf(R.mipmap.uncle_1,R.mipmap.uncle_2,R.mipmap.uncle_3,R.mipmap.uncle_4)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        StatusBarUtil.setTranslucent(this, 0)
        type = intent.getIntExtra("type",0)
        types.add(type)
        // In multiplayer a "quit" string is posted on EventBus before finishing so other
        // subscribers can react; single player only finishes.
        actionbar.setBackClick {
            if(isDuoren){
                EventBus.getDefault().post("quit")
                finish()
            }else{
                finish()
            }


        }
        // Read before the board is built; 0 when no play has ever been recorded under
        // "uncle_time".
        val time = Config.sharedPreferences.getLong("uncle_time", 0L)
        //重置免费次数
        FreeNumUtils.resetFreeNum(System.currentTimeMillis(), time, "uncle")
        bundle = intent.extras!!
        // Builds the board before isDuoren, thisuid and uncle are set; this works because the
        // click handlers read those fields only when a head is tapped.
        adduncle(type)
         userBean = Gson().fromJson(
            Config.sharedPreferences.getString("user", ""),
            UserBean::class.java
        )

        // thisuid is compared with nextuid to decide whose turn it is, and with users[0] to find
        // the player allowed to make the opening cut.
        thisuid = userBean.user_id

        isDuoren = bundle.getBoolean("isDuoren")

        change.setOnClickListener {
            finish()
        }
        // Must exist before any head can be tapped, because a losing tap calls showEnd, which uses
        // this dialog.
        uncleEndDialog = UncleEndDialog(this, R.style.dialog)
        // The multiplayer extras must carry "bean" and "users", and the casts throw if either is
        // missing or of another type; "roomno" falls back to an empty string.
        if (bundle.getBoolean("isDuoren")) {
            /**
             * 触发时刻
             */

            roomno = bundle.getString("roomno","")
            game = bundle.getSerializable("bean") as FlashGameBean.Data.Game
            users = bundle.getSerializable("users") as ArrayList<User>
            // bombhead is the server's 1-based number of the angry head, unlike uncle in single
            // player, which is a 0-based index.
            angeryUncle = bundle.getInt("bombhead")
            // Adds one UserView per player in list order; the bottom tag gets one label when
            // manager is "1" and another label for everyone else.
            for (user in users) {
                val userView = UserView(this)
                userView.setHead(user.head_picture)
                userView.setNick(user.nickname)
                if (user.manager == "1") {
                    userView.setBotTag("房主")
                } else {
                    userView.setBotTag("房客")
                }
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                userbox.addView(userView, params)
            }
           // Each socket message is a JSON object whose "type" field picks the handler, and other
           // types are ignored; view changes inside are posted with runOnUiThread.
           WebSocketUtils().setListener {
               Log.e("--消息",it)

               when(JSON.parseObject(it).getString("type")){
                   "cut" ->{

                       val bean = Gson().fromJson<TriggerCutBean>(it,TriggerCutBean::class.java)


                       if(bean.type=="cut"){
                           // nextuid moves on before the head is looked up, so the turn passes
                           // even when no matching head is found.
                           nextuid = bean.message.nextUserData.user_id
                           // Server head numbers are 1-based and board text is 0-based. For
                           // example, cut_head_no "6" gives cutHead 5, which falls in 4..7 and is
                           // searched for in lltwo.
                           val cutHead = bean.message.cut_head_no.toInt()-1
                           Log.e("--cut",cutHead.toString())
                           // Each of the four blocks covers one row's index range and scans that
                           // row for the TextView whose text equals cutHead; a value outside 0..15
                           // matches no block and changes nothing.
                           if(arrayListOf(0,1,2,3).contains(cutHead)){
                               for(i in 0 until llone.childCount){
                                   val view = llone.getChildAt(i) as TextView
                                   if(cutHead==view.text.toString().toInt()){
                                       // cutHead+1 gives back the server's number, so the round
                                       // ends when the cut head is the angry one, e.g. cutHead 5
                                       // with angeryUncle 6; that head stays on the board and the
                                       // end dialog opens.
                                       if(cutHead+1==angeryUncle){
                                          runOnUiThread {
                                              // end
                                              this.showEnd()
                                          }
                                           // Leaves the whole message handler, so the later row
                                           // blocks are not scanned.
                                           return@setListener
                                       }

                                       if(SettingUtils.music()){
                                           MusiciPlayUtils().play(this,R.raw.yichujifa)
                                       }
                                       // The safe head is made invisible and slides 1250 pixels up
                                       // over one second; the parent still draws a view while its
                                       // animation runs, so the slide shows and the head stays
                                       // hidden afterwards.
                                       val translateAnimation = TranslateAnimation(
                                           0f, 0f, 0f, -1250f
                                       )
                                       translateAnimation.setDuration(1000)
                                       runOnUiThread {
                                           view.visibility = View.INVISIBLE
                                           view.startAnimation(translateAnimation)
                                       }


                                       return@setListener
                                   }
                               }
                           }


                           // Same handling for the second row, indices 4 to 7.
                           if(arrayListOf(4,5,6,7).contains(cutHead)){
                               for(i in 0 until lltwo.childCount){
                                   val view = lltwo.getChildAt(i) as TextView
                                   if(cutHead==view.text.toString().toInt()){
                                       if(cutHead+1==angeryUncle){
                                           // end
                                           runOnUiThread {
                                               // end
                                               this.showEnd()
                                           }
                                           return@setListener
                                       }

                                       if(SettingUtils.music()){
                                           MusiciPlayUtils().play(this,R.raw.yichujifa)
                                       }

                                       val translateAnimation = TranslateAnimation(
                                           0f, 0f, 0f, -1250f
                                       )
                                       translateAnimation.setDuration(1000)
                                       runOnUiThread {
                                           view.visibility = View.INVISIBLE
                                           view.startAnimation(translateAnimation)
                                       }


                                       return@setListener
                                   }
                               }
                           }


                           // Same handling for the third row, indices 8 to 11.
                           if(arrayListOf(8,9,10,11).contains(cutHead)){
                               for(i in 0 until llthree.childCount){
                                   val view = llthree.getChildAt(i) as TextView
                                   if(cutHead==view.text.toString().toInt()){
                                       if(cutHead+1==angeryUncle){
                                           // end
                                           runOnUiThread {
                                               // end
                                               this.showEnd()
                                           }
                                           return@setListener
                                       }

                                       if(SettingUtils.music()){
                                           MusiciPlayUtils().play(this,R.raw.yichujifa)
                                       }

                                       val translateAnimation = TranslateAnimation(
                                           0f, 0f, 0f, -1250f
                                       )
                                       translateAnimation.setDuration(1000)
                                       runOnUiThread {
                                           view.visibility = View.INVISIBLE
                                           view.startAnimation(translateAnimation)
                                       }

                                       return@setListener
                                   }
                               }
                           }

                           // Same handling for the fourth row, indices 12 to 15.
                           if(arrayListOf(12,13,14,15).contains(cutHead)){
                               for(i in 0 until llfour.childCount){
                                   val view = llfour.getChildAt(i) as TextView
                                   if(cutHead==view.text.toString().toInt()){


                                       if(cutHead+1==angeryUncle){
                                           // end
                                           runOnUiThread {
                                               // end
                                               this.showEnd()
                                           }
                                           return@setListener
                                       }

                                       if(SettingUtils.music()){
                                           MusiciPlayUtils().play(this,R.raw.yichujifa)
                                       }
                                       val translateAnimation = TranslateAnimation(
                                           0f, 0f, 0f, -1250f
                                       )
                                       translateAnimation.setDuration(1000)
                                       runOnUiThread {
                                           view.visibility = View.INVISIBLE
                                           view.startAnimation(translateAnimation)
                                       }


                                       return@setListener
                                   }
                               }
                           }
                       }

                   }
                   "quitRoom" ->{

                      // The "message" field is itself a JSON string, so it is parsed a second time
                      // to reach "userlist".
                      val messObj = JSON.parseObject( JSON.parseObject(it).getString("message"))

                       // The server's list replaces users, which also changes who users[0] is for
                       // the opening-cut check in the tap handlers.
                       users = JSON.parseArray(messObj.getString("userlist"),User::class.java) as ArrayList<User>

                       runOnUiThread {

                           // The player row is rebuilt from scratch so players who left disappear.
                           userbox.removeAllViews()

                           for (user in users) {
                               val userView = UserView(this)
                               userView.setHead(user.head_picture)
                               userView.setNick(user.nickname)
                               if (user.manager == "1") {
                                   userView.setBotTag("房主")
                               } else {
                                   userView.setBotTag("房客")
                               }
                               val params = LinearLayout.LayoutParams(
                                   ViewGroup.LayoutParams.WRAP_CONTENT,
                                   ViewGroup.LayoutParams.WRAP_CONTENT
                               )
                               params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                               params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                               userbox.addView(userView, params)
                           }
                       }

                   }

                   "startgame" -> {
                       val startgame = Gson().fromJson<UncleStartGame>(it,UncleStartGame::class.java)

                       // Same 1-based numbering that the "cut" handler compares against.
                       angeryUncle = startgame.message.bomb_head_no.toInt()
                       // every member learns who cuts first
                       nextuid = startgame.message.nextUserData.user_id
                       Log.e("--angry",angeryUncle.toString())
                       runOnUiThread {
                           Log.e("--angrey",angeryUncle.toString())
                           // All four rows are cleared first because adduncle only appends;
                           // without this the rows would hold 32 heads, and every index would
                           // appear twice.
                           llone.removeAllViews()
                           lltwo.removeAllViews()
                           llthree.removeAllViews()
                           llfour.removeAllViews()
                           this.adduncle(type)
                       }
                   }

               }


           }

            if (users[0].user_id == thisuid) {
            }

        }else{
            // Single player picks the angry head locally, as a 0-based index.
            uncle = angryUncle()

        }


        // Created once and reused for every tap on the rules button.
        val ruleDialog = RuleDialog(this, R.style.dialog22 )
       // Each tap fetches this game's rules by title from the gameRules API; the dialog is shown
       // and filled on the UI thread once the reply is parsed.
       ruleancle1.setOnClickListener {
           val httpUtils = HttpUtils()
           val url = Config.HJSQ + "api/ArticleApi/gameRules"
           val body: RequestBody = FormBody.Builder()
               .add("title", "愤怒大叔")
               .build()
           httpUtils.request(
               url, body
           ) {
           Log.e("--",it.toString())

               val data = Gson().fromJson(it,RuleBean::class.java)
               runOnUiThread {
                   ruleDialog.show()
                   ruleDialog.setRule(data.data)
               }
           }
       }
    }

    /**
     * Set from the "isDuoren" extra in onCreate; it chooses between local and server-driven play
     * in every tap handler and restart path.
     */
    var isDuoren = false
    /**
     * 0-based index of the angry head in single player; -1 until onCreate or a restart picks one.
     */
    var uncle = -1
    var types:MutableList<Int> = arrayListOf()
    /**
     * Appends sixteen fresh heads, each fading in over 500 ms, so callers must clear the rows
     * first. The four loops differ only in the row and the index range (0..3, 4..7, 8..11,
     * 12..15), because length is 4 and each loop runs from the previous end up to length times its
     * row number. Every listener keeps its own index and reads shared fields only when tapped.
     */
    fun adduncle(type: Int){
        var length = 4


        for (index in 0 until length) {

                val textView = TextView(this)
                // The 0-based index is drawn in a fully transparent colour, so it cannot be seen,
                // but the "cut" socket handler finds a head by this text.
                textView.setText("" + index)
                textView.setTextColor(Color.parseColor("#00000000"))
                if (type == 0) {
                    textView.setBackgroundResource(imageTypes[this.type])
                } else {
                    textView.setBackgroundResource(imageTypes[this.type])
                }

                val alphaAnimation = AlphaAnimation(0f, 1f)
                alphaAnimation.setDuration(500)
                textView.startAnimation(alphaAnimation)
                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // The view has not been measured yet, so measuredWidth is 0 here; weight 1 on all
                // four heads shares the row's spare width equally.
                layoutParams.leftMargin = textView.measuredWidth
                layoutParams.weight = 1.0f
                textView.setOnClickListener {
                    Log.e("--",isThisUser().toString()+isDuoren)
                    if(isDuoren){
                        // Opening cut: while no turn has been assigned (nextuid empty), only the
                        // first player in users can cut; the head is hidden at once and the cut is
                        // sent to the server.
                        if(users.get(0).user_id==thisuid&&nextuid==""){
                            if(SettingUtils.music()){
                                MusiciPlayUtils().play(this,R.raw.yichujifa)
                            }

                            val translateAnimation = TranslateAnimation(
                                0f, 0f, 0f, -1250f
                            )
                            translateAnimation.setDuration(1000)
                            textView.visibility = View.INVISIBLE
                            textView.startAnimation(translateAnimation)


                            // The server gets the 1-based number, so index 2 goes out as "3".
                            this.cut((0+index+1).toString())


                        }else{
                            // After the first cut the server names the next player; only that
                            // player's tap is sent, and everyone else gets a short toast. This
                            // branch does not hide the head locally; it disappears when the "cut"
                            // broadcast reaches the socket handler.
                            if(isThisUser()){

                                if(index+1==uncle){

                                    showEnd()
                                }

                                this.cut((0+index+1).toString())

                            }else{
                                Toast.makeText(this, "下一位", Toast.LENGTH_SHORT).show()
                            }

                        }
                    }else{
                        // When checkFreeNum returns true, the tap is refused with a toast and the
                        // board stays as it is.
                        if (CheckFreeNumUtils.checkFreeNum("uncle")) {
                            Toast.makeText(this, "今日免费次数已用完", Toast.LENGTH_SHORT).show()
                        }else{
                            // Single player compares the 0-based index directly with uncle; for
                            // example, uncle 7 makes the last head in lltwo the losing one.
                            if(index!=uncle){
                                // Disabling the head stops a second tap on it from replaying the
                                // sound and the slide while it flies away.
                                textView.isEnabled = false
                                if(SettingUtils.music()){
                                    MusiciPlayUtils().play(this,R.raw.yichujifa)
                                }

                                val translateAnimation = TranslateAnimation(
                                    0f, 0f, 0f, -1250f
                                )
                                translateAnimation.setDuration(1000)
                                textView.visibility = View.INVISIBLE
                                textView.startAnimation(translateAnimation)

                            }else{

                                // Hitting the angry head is what uses up a free play. For a
                                // non-VIP user the count goes up and the time is saved. The saved
                                // time is what resetFreeNum compares against on the next launch.
                                showEnd()
                                //免费次数
                                FreeNumUtils.setNumTime("uncle")
                            }
                        }
                    }



                }
                llone.addView(textView, layoutParams)

        }
        // Second row: indices 4 to 7, with the same tap logic as the first row.
        for (index in 4 until length*2) {

            val textView = TextView(this)
            textView.setText("" + index)
            textView.setTextColor(Color.parseColor("#00000000"))
            if (type == 0) {

                textView.setBackgroundResource(imageTypes[this.type])
            } else {
                textView.setBackgroundResource(imageTypes[this.type])
            }

            val alphaAnimation = AlphaAnimation(0f, 1f)
            alphaAnimation.setDuration(500)
            textView.startAnimation(alphaAnimation)
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.leftMargin = textView.measuredWidth
            layoutParams.weight = 1.0f
            textView.setOnClickListener {
                if(isDuoren){
                    if(users.get(0).user_id==thisuid&&nextuid==""){
                        if(SettingUtils.music()){
                            MusiciPlayUtils().play(this,R.raw.yichujifa)
                        }

                        val translateAnimation = TranslateAnimation(
                            0f, 0f, 0f, -1250f
                        )
                        translateAnimation.setDuration(1000)
                        textView.visibility = View.INVISIBLE
                        textView.startAnimation(translateAnimation)


                        // The 1-based number goes to the server, so index 5 is sent as "6".
                        this.cut((index+1).toString())
                    }else{

                        if(isThisUser()){

                            if((index+1)==uncle){

                                this.showEnd()
                            }
                            this.cut((index+1).toString())

                        }else{
                            Toast.makeText(this, "下一位", Toast.LENGTH_SHORT).show()
                        }



                    }
                }else{
                    if (CheckFreeNumUtils.checkFreeNum("uncle")) {
                        Toast.makeText(this, "今日免费次数已用完", Toast.LENGTH_SHORT).show()
                    }else{
                        if(index!=uncle){
                            textView.isEnabled = false
                            if(SettingUtils.music()){
                                MusiciPlayUtils().play(this,R.raw.yichujifa)
                            }

                            val translateAnimation = TranslateAnimation(
                                0f, 0f, 0f, -1250f
                            )
                            translateAnimation.setDuration(1000)
                            textView.visibility = View.INVISIBLE
                            textView.startAnimation(translateAnimation)
                        }else{

                            showEnd()
                            //免费次数
                            FreeNumUtils.setNumTime("uncle")
                        }

                    }

                }


            }
            lltwo.addView(textView, layoutParams)

        }
        // Third row: indices 8 to 11, with the same tap logic.
        for (index in 8 until length*3) {

            val textView = TextView(this)
            textView.setText("" + index)
            textView.setTextColor(Color.parseColor("#00000000"))
            if (type == 0) {

                textView.setBackgroundResource(imageTypes[this.type])
            } else {
                textView.setBackgroundResource(imageTypes[this.type])
            }

            val alphaAnimation = AlphaAnimation(0f, 1f)
            alphaAnimation.setDuration(500)
            textView.startAnimation(alphaAnimation)
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.leftMargin = textView.measuredWidth
            layoutParams.weight = 1.0f
            textView.setOnClickListener {
                if(isDuoren){
                    if(users.get(0).user_id==thisuid&&nextuid==""){
                        if(SettingUtils.music()){
                            MusiciPlayUtils().play(this,R.raw.yichujifa)
                        }

                        val translateAnimation = TranslateAnimation(
                            0f, 0f, 0f, -1250f
                        )
                        translateAnimation.setDuration(1000)
                        textView.visibility = View.INVISIBLE
                        textView.startAnimation(translateAnimation)


                        this.cut((index+1).toString())
                    }else{

                        if(isThisUser()){
                            if((index+1)==uncle){

                                this.showEnd()
                            }
                            this.cut((index+1).toString())

                        }else{
                            Toast.makeText(this, "下一位", Toast.LENGTH_SHORT).show()
                        }

                    }
                }else{
                    if (CheckFreeNumUtils.checkFreeNum("uncle")) {
                        Toast.makeText(this, "今日免费次数已用完", Toast.LENGTH_SHORT).show()
                    }else{
                        if(index!=uncle){
                            textView.isEnabled = false
                            if(SettingUtils.music()){
                                MusiciPlayUtils().play(this,R.raw.yichujifa)
                            }

                            // Rows three and four slide up by the window's full height instead of
                            // 1250 pixels, so the head leaves the screen whatever the screen size.
                            val translateAnimation = TranslateAnimation(
                                0f, 0f, 0f, -window.decorView.height.toFloat()
                            )
                            translateAnimation.setDuration(1000)
                            textView.visibility = View.INVISIBLE
                            textView.startAnimation(translateAnimation)
                        }else{
                            this.showEnd()
                            //免费次数
                            FreeNumUtils.setNumTime("uncle")
                        }

                    }
                }


            }
            llthree.addView(textView, layoutParams)

        }
        // Fourth row: indices 12 to 15; 15 is the highest value angryUncle can return.
        for (index in 12 until length*4) {

            val textView = TextView(this)
            textView.setText("" + index)
            textView.setTextColor(Color.parseColor("#00000000"))
            if (type == 0) {

                textView.setBackgroundResource(imageTypes[this.type])
            } else {
                textView.setBackgroundResource(imageTypes[this.type])
            }

            val alphaAnimation = AlphaAnimation(0f, 1f)
            alphaAnimation.setDuration(500)
            textView.startAnimation(alphaAnimation)
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.leftMargin = textView.measuredWidth
            layoutParams.weight = 1.0f
            textView.setOnClickListener {
                if(isDuoren){
                    if(users.get(0).user_id==thisuid&&nextuid==""){
                        if(SettingUtils.music()){
                            MusiciPlayUtils().play(this,R.raw.yichujifa)
                        }

                        val translateAnimation = TranslateAnimation(
                            0f, 0f, 0f, -1250f
                        )
                        translateAnimation.setDuration(1000)
                        textView.visibility = View.INVISIBLE
                        textView.startAnimation(translateAnimation)


                        this.cut((index+1).toString())
                    }else{

                        if(isThisUser()){

                            if((index+1)==uncle){

                                this.showEnd()
                            }
                            this.cut((index+1).toString())

                        }else{
                            Toast.makeText(this, "下一位", Toast.LENGTH_SHORT).show()
                        }

                    }
                }else{
                    if (CheckFreeNumUtils.checkFreeNum("uncle")) {
                        Toast.makeText(this, "今日免费次数已用完", Toast.LENGTH_SHORT).show()
                    }else{
                        if(index!=uncle){
                            textView.isEnabled = false
                            if(SettingUtils.music()){
                                MusiciPlayUtils().play(this,R.raw.yichujifa)
                            }

                            val translateAnimation = TranslateAnimation(
                                0f, 0f, 0f, -this.window.decorView.height.toFloat()
                            )
                            translateAnimation.setDuration(1000)
                            textView.visibility = View.INVISIBLE
                            textView.startAnimation(translateAnimation)
                        }else{

                            showEnd()
                            //免费次数
                            FreeNumUtils.setNumTime("uncle")
                        }

                    }
                }


            }
            llfour.addView(textView, layoutParams)

        }
    }
    /**
     * Opens the end dialog with the current head image and sets its actions on every call. The
     * again and cancel actions share the restart logic, and the punishment choice dismisses the
     * dialog and opens PunishActivity.
     */
    fun showEnd() {
        uncleEndDialog.show()
        this.uncleEndDialog.setIcon(imageTypes[type])
        uncleEndDialog.again {
            // In multiplayer the dialog does not rebuild the board; gameStart asks the server for
            // a new round, and the board is rebuilt when the "startgame" socket message arrives.
            if(isDuoren){
                uncleEndDialog.dismiss()
                gameStart()
            }else{
                // The new angry head is picked before the rows are cleared and refilled, and the
                // rebuilt handlers read it at tap time.
                uncle = angryUncle()
                uncleEndDialog.dismiss()
                llone.removeAllViews()
                lltwo.removeAllViews()
                llthree.removeAllViews()
                llfour.removeAllViews()
                this.adduncle(type)
            }


        }
        uncleEndDialog.selectPunish {
            uncleEndDialog.dismiss()
            startActivity(
                Intent(
                    this,
                    PunishActivity::class.java
                )
            )
        }
        // Cancelling restarts the same way as again; the multiplayer path skips dismiss because a
        // cancelled dialog is already closing.
        uncleEndDialog.setOnCancelListener {
            if(isDuoren){

                    gameStart()
            }else{
                uncle = angryUncle()
                uncleEndDialog.dismiss()
                llone.removeAllViews()
                lltwo.removeAllViews()
                llthree.removeAllViews()
                llfour.removeAllViews()
                this.adduncle(type)
            }

        }
    }
    /**
     * Set only in the multiplayer branch of onCreate; gameStart and cut read its game_config_id,
     * so they must run only in multiplayer.
     */
    lateinit var game: FlashGameBean.Data.Game
    /**
     * 1-based number of the angry head as given by the server through the bundle, "startgame" or
     * gameStart; 0 before any of these sets it.
     */
    var angeryUncle = 0
    var roomno = ""
    var thisuid = ""
    /**
     * user_id of the player whose tap counts next, taken from "cut" and "startgame" messages; an
     * empty value means no turn has been assigned yet.
     */
    var nextuid = ""
    /**
     * True only when the current user is the one the server named for the next cut.
     */
    private fun isThisUser():Boolean{
       return thisuid.equals(nextuid)
    }
    /**
     * Room players in server order; the first entry makes the opening cut, and "quitRoom" replaces
     * the list.
     */
    var users: MutableList<User> = arrayListOf()
    /**
     * The range 0..15 includes both ends, one for each of the 16 heads, and single player compares
     * the result with the 0-based head index.
     */
    private fun angryUncle(): Int {
        return (0..15).random()
    }

    /**
     * Sends the token, room number and game config to gameStart and stores the returned
     * bomb_head_no in angeryUncle; the board is not touched here.
     */
    private fun gameStart(){
        val httpUtils = HttpUtils()
        val url = Config.HJSQ + "api/TriggeredMoment/gameStart"
        val body: RequestBody = FormBody.Builder()
            .add("token",Config.sharedPreferences.getString("token",""))
            .add("room_no",roomno)
            .add("game_config_id",game.game_config_id)

            .build()
        httpUtils.request(
            url, body
        ) {
            val bean = Gson().fromJson<TriggeredMBean>(it,TriggeredMBean::class.java)
            angeryUncle = bean.data.bomb_head_no.toInt()
        }

    }
    /**
     * Reports a cut with both the 1-based head number and the current angry head number. A status
     * of 1 changes nothing locally, since the board reacts to the "cut" socket message; any other
     * status shows the server's info text as a toast on the UI thread.
     */
    private fun cut(headno:String){
        val httpUtils = HttpUtils()
        val url = Config.HJSQ + "api/TriggeredMoment/cut"
        val body: RequestBody = FormBody.Builder()
            .add("token",Config.sharedPreferences.getString("token",""))
            .add("room_no",roomno)
            .add("game_config_id",game.game_config_id)
            .add("cut_head_no",headno)
            .add("bomb_head_no",angeryUncle.toString())
            .build()
        httpUtils.request(
            url, body
        ) {
            Log.e("--cut",it)

            val jsonObject = JSON.parseObject(it)
          if(jsonObject.getIntValue("status")!=1){
              runOnUiThread {
                  Toast.makeText(  this,  jsonObject.getString("info"), Toast.LENGTH_SHORT  ).show()
              }
          }

        }

    }

    /**
     * onStart runs each time the activity returns to the foreground; the isRegistered check is
     * needed because EventBus throws when the same subscriber registers twice.
     */
    override fun onStart() {
        super.onStart()
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
    }

    // a board that is gone must not start rounds on a later "refresh"
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so views can be changed directly. Only
     * "refresh" acts; other strings, including the "quit" this activity posts itself, pass through
     * unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        Log.e("--大叔", event)

        if(event == "refresh"){

            // Multiplayer only asks the server for a new round; the board is rebuilt by the
            // "startgame" socket handler.
            if(isDuoren){

                    gameStart()

            }else{

                // The same single-player restart as the end dialog's, including dismissing the
                // dialog in case it is showing.
                uncle = angryUncle()
                uncleEndDialog.dismiss()
                llone.removeAllViews()
                lltwo.removeAllViews()
                llthree.removeAllViews()
                llfour.removeAllViews()

                this.adduncle(type)

            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The event must be non-null because of the !!. On back, multiplayer posts "quit" before
        // finishing, as the action bar's back does, and super.onKeyDown still runs afterwards.
        if (event!!.getKeyCode() == KeyEvent.KEYCODE_BACK) {  //监控返回键

            if(isDuoren){
                EventBus.getDefault().post("quit")
                finish()
            }else{
                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
