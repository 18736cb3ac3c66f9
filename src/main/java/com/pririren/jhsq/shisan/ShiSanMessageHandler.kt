/*
 * Reacts to each incoming text message by reading its JSON "type" and updating the activity.
 * "startgame" and "savePoker" replace the shared ShiSanActivity.pokerlist, "startgame" and "cut"
 * set nextuid, "cut" animates and records a drawn card, and "quitRoom" rebuilds the player list.
 * Other types, or a missing type, change nothing. View work is posted with runOnUiThread, while
 * fields such as nextuid and pokerlist are set directly in invoke. The "cut" path picks a card's
 * type from pokerlist by position, so it relies on that list having been filled earlier.
 */
package com.pririren.jhsq.shisan

import android.animation.Animator
import android.animation.AnimatorInflater
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.SavePoker
import com.pririren.jhsq.bean.ShiSanCutBean
import com.pririren.jhsq.bean.ShiSanStartBean
import com.pririren.jhsq.bean.User
import com.pririren.jhsq.widget.UserView
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.RandomAccessFile

/**
 * 十三水
 */

class ShiSanMessageHandler(val activity : ShiSanActivity) :  (String)->Unit{
    override fun invoke(msg: String) {
        Log.e("--消息",msg)
        // fastjson parses the text once only to read "type"; each branch then parses the whole
        // text again into its own bean with Gson.
        val jsonMsg = JSON.parseObject(msg)
        if (jsonMsg.getString("type") == "startgame"){
            val gson = Gson()
            val shiSanStartBean = gson.fromJson<ShiSanStartBean>(msg,ShiSanStartBean::class.java)
            // Replaces the shared list that later "cut" messages index into.
            ShiSanActivity.pokerlist =  shiSanStartBean.message.pokerData
            // Every member learns who draws first, not only the one whose gameStart reply names it.
            activity.nextuid = shiSanStartBean.message.nextUserData.user_id

            //主线程刷新数据
            activity.runOnUiThread(Runnable {
                activity.refreshData()


            })
        }
        if (jsonMsg.getString("type") == "cut"){
            val gson = Gson()
            val shiSanCutBean = gson.fromJson<ShiSanCutBean>(msg,ShiSanCutBean::class.java)
            activity.nextuid = shiSanCutBean.message.nextUserData.user_id
            // poker_number is a 1-based position among the cards still left, so every lookup and
            // removal below uses index - 1; for example, 3 means paibgs[2].
            val index = shiSanCutBean.message.poker_number.toInt()


            Log.e("--",activity.xindex.toString() +" psize="+activity.psize +"  index="+shiSanCutBean.message.poker_number)


            // The draw plays in three timed steps on the main thread: the flip to the face at
            // once, the flip back at 800 ms, and then the dialog, the saving and the removal at
            // 1100 ms.
            activity.runOnUiThread{
                // Flips only while the back is showing; the 800 ms step sets isFront back to
                // false.
                if (!activity.isFront){
                    //前面图片翻转动画
                    var animatorSetLeft: Animator = AnimatorInflater.loadAnimator(activity, R.anim.pai_left_in)
                    animatorSetLeft.setTarget(activity.findViewById<ImageView>(R.id.paicontent))
                    animatorSetLeft.start()
                    activity.findViewById<ImageView>(R.id.paicontent).setImageResource(activity.paibgs.get(index - 1))
                    activity.findViewById<ImageView>(R.id.paicontent).visibility = View.VISIBLE
                    var animatorSetRight: Animator = AnimatorInflater.loadAnimator(activity, R.anim.pai_right_out)
                    animatorSetRight.setTarget(activity.findViewById<ImageView>(R.id.pailarge))
                    animatorSetRight.start()
                    activity.isFront = true

                }

                //背面图片恢复动画
                Handler().postDelayed({
                    // This step reads paibgs1 at index - 1 before the 1100 ms step removes that
                    // entry, so its delay must stay the shorter one.
                    var animatorSetRight: Animator = AnimatorInflater.loadAnimator(activity, R.anim.pai_right_out)
                    animatorSetRight.setTarget(activity.findViewById<ImageView>(R.id.paicontent))
                    animatorSetRight.start()
                    var animatorSetLeft: Animator = AnimatorInflater.loadAnimator(activity, R.anim.pai_left_in)
                    animatorSetLeft.setTarget(activity.findViewById<ImageView>(R.id.pailarge))
                    animatorSetLeft.start()
                    activity.isFront = false
                    activity.findViewById<ImageView>(R.id.paicontent).visibility = View.VISIBLE
                    val imgX = activity.paibgs1.get(index - 1)
                    // Appends the drawn card's small image and scrolls to the last item so the
                    // newest card is visible.
                    activity.xiaoPaiAdapter.add(imgX)
                    activity.findViewById<RecyclerView>(R.id.xpailist).scrollToPosition(activity.xiaoPaiAdapter.itemCount-1)
                },800)



                // The Handler is created inside runOnUiThread on the main thread, so both delayed
                // steps run there too.
                Handler().postDelayed({
                    activity.shiSanDialog.show()

                    val imgX = activity.paibgs1.get(index - 1)


                    Log.e("--",imgX.toString())

                    // The resource's value string is its file path, and the next lines keep the
                    // part between the last "/" and the first "."; for example,
                    // "res/drawable/card_7.png" gives "card_7".
                    val timg = TypedValue()
                    activity.resources.getValue(imgX,timg,true)
                    val s = timg.string.toString()
                    activity.imgname = s.substring(s.lastIndexOf("/") +1,s.indexOf("."))
                    Log.e("--",activity.imgname)


                    // The rank suffix in the name picks a pokerlist entry: "_a" is 0, "_2" to
                    // "_10" are 1 to 9, and "_j", "_q", "_k" are 10 to 12, so "card_7" gives
                    // pokerlist[6]. With no match, typename keeps its previous value. A match
                    // needs pokerlist to hold at least 13 entries.
                    if (activity.imgname.contains("_a")){
                        activity.typename = ShiSanActivity.pokerlist.get(0)
                    }else if (activity.imgname.contains("_2")){
                        activity.typename = ShiSanActivity.pokerlist.get(1)
                    }else if (activity.imgname.contains("_3")){
                        activity.typename = ShiSanActivity.pokerlist.get(2)
                    }else if (activity.imgname.contains("_4")){
                        activity.typename = ShiSanActivity.pokerlist.get(3)
                    }else if (activity.imgname.contains("_5")){
                        activity.typename = ShiSanActivity.pokerlist.get(4)
                    }else if (activity.imgname.contains("_6")){
                        activity.typename = ShiSanActivity.pokerlist.get(5)
                    }else if (activity.imgname.contains("_7")){
                        activity.typename = ShiSanActivity.pokerlist.get(6)
                    }else if (activity.imgname.contains("_8")){
                        activity.typename = ShiSanActivity.pokerlist.get(7)
                    }else if (activity.imgname.contains("_9")){
                        activity.typename = ShiSanActivity.pokerlist.get(8)
                    }else if (activity.imgname.contains("_10")){
                        activity.typename = ShiSanActivity.pokerlist.get(9)
                    }else if (activity.imgname.contains("_j")){
                        activity.typename = ShiSanActivity.pokerlist.get(10)
                    }else if (activity.imgname.contains("_q")){
                        activity.typename = ShiSanActivity.pokerlist.get(11)
                    }else if (activity.imgname.contains("_k")){
                        activity.typename = ShiSanActivity.pokerlist.get(12)
                    }


                    activity.shiSanDialog.setHint(activity.typename)

                    // The card is recorded in the app's own files, which need no storage permission,
                    // then removed and the count updated.
                    //记录牌到本地文件
                    val file = File(activity.filesDir,"pai.txt")
                    // createNewFile leaves an existing file untouched, so earlier records survive.
                    file.createNewFile()
                    if (file.exists()){

                        val fr = FileInputStream(file)
                        var data = ""
                        // Only the last line read is kept in data; the file is written as one
                        // line, so that line holds all earlier records.
                        BufferedReader(InputStreamReader(fr)).use { bufferedReader ->
                            while (true) {
                                val line = bufferedReader.readLine() ?: break
                                println(line)
                                data = line
                            }
                        }
                        var json = JSONObject()
                        json.put("pai",activity.imgname)
                        json.put("type",activity.typename)
                        // Writing from offset 0 puts the new record, a comma and the old text over
                        // the old content, which is shorter, so it is fully replaced and the
                        // newest record comes first: {"pai":"b",...},{"pai":"a",...}. On an empty
                        // file the record ends with a trailing comma.
                        val raf = RandomAccessFile(File(activity.filesDir, "pai.txt"), "rw")
                        raf.seek(0) //移动到文件的最前面
                        val str = json.toString()+","+data
                        raf.write(str.toByteArray())
                        raf.close()
                        Log.e("--","已保存")
                    }

                    // Both lists are cut at the same position so they stay aligned with each other
                    // and with the next poker_number; psize follows the remaining count.
                    activity.paibgs.removeAt(index-1)
                    activity.paibgs1.removeAt(index-1)
                    activity.psize--
                    Log.e("--size",activity.psize.toString())

                    activity.findViewById<TextView>(R.id.hint).text = "剩余扑克数量："+activity.paibgs.size +"张"


                },1100)
            }

        }
        // Replaces the shared pokerlist with the message's list; no view is refreshed here.
        if (jsonMsg.getString("type") == "savePoker"){
            val gson = Gson()
            val start = gson.fromJson<SavePoker>(msg,SavePoker::class.java)
            ShiSanActivity.pokerlist =  start.message
        }

        if (jsonMsg.getString("type") == "quitRoom"){
            // message arrives as a JSON string, and so does userlist inside it, so each one is
            // parsed again.
            val quit =JSON.parseObject(jsonMsg.getString("message"))
            val list = JSON.parseArray(quit.getString("userlist"), User::class.java)
            // The users field is replaced before the views are rebuilt from it.
            activity.users =list as ArrayList<User>
            activity.runOnUiThread(Runnable {
                //两侧界面显示
                activity.findViewById<LinearLayout>(R.id.userbox).removeAllViews()
                // Clearing the box first drops players who have left; one UserView is then added
                // for each remaining user, in list order.
                for (i in 0 until activity.users.size){
                    val user = activity.users.get(i)
                    val userView = UserView(activity)
                    userView.setHead(user.head_picture)
                    userView.setNick(user.nickname)
                    // A manager equal to "1" gets the 房主 tag; any other value, including null,
                    // gets the 房客 tag.
                    if (user.manager == "1"){
                        userView.setBotTag("房主")
                    }else{
                        userView.setBotTag("房客")
                    }
                    val layoutparams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                    layoutparams.width = WRAP_CONTENT
                    layoutparams.height = WRAP_CONTENT

                    activity.findViewById<LinearLayout>(R.id.userbox).addView(userView,layoutparams)
                }

            })

        }



    }
}
