/*
 * Handles one tap on the card-drawing control and works directly on the activity's shared state:
 * psize, pindex, xindex, isFront and the two image lists paibgs and paibgs1, which share indexes.
 * In multiplayer mode it picks a number and either cuts locally or posts a DuorenRunnable. In
 * single mode it checks the daily free limit, picks a card and schedules two delayed steps. At 830
 * ms it shows the result dialog and saves a JSON record to pai.txt. At 1100 ms it flips the card
 * back, adds it to the history list and removes it from both lists. The dialog step must run
 * first, because it still reads paibgs1[pindex] before that index is removed.
 */
package com.pririren.jhsq.shisan

import android.animation.Animator
import android.animation.AnimatorInflater
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.pririren.jhsq.R
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.utils.CheckFreeNumUtils
import com.pririren.jhsq.utils.FreeNumUtils

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.RandomAccessFile

class ShiSanClickListener(
    val activity: ShiSanActivity
):View.OnClickListener {
    override fun onClick(view: View?) {
        activity.apply {
            // With no cards left, the tap only shows a toast and changes no state.
            if(psize<=0){
                Toast.makeText(this,"牌已抽完",Toast.LENGTH_SHORT).show()
                return
            }
            if(isDuoren){
                Log.e("--size",pindex.toString())
                // In multiplayer mode the pick is 1-based (1..psize), and psize is not reduced
                // here.
                pindex = (1..psize).random()
                if(isThisUser()){
                    cut(pindex)
                }else{
                    if(isThisUser()){
                        cut(pindex)
                    }else{
                        runOnUiThread(DuorenRunnable(this@ShiSanClickListener))
                    }
                }
            }else{
                // A true result means the daily free count is used up, so nothing is drawn.
                if(CheckFreeNumUtils.checkFreeNum("shisan")){//超过免费次数
                    Toast.makeText(this,"今天免费次数已用完", Toast.LENGTH_SHORT).show()
                }else{
                    psize -= 1
                    // After the decrement the range is 0..psize, so with 52 cards left psize
                    // becomes 51 and the index is drawn from 0..51, one slot per remaining card,
                    // as long as psize matches the list size.
                    pindex = (0..psize).random()//随机一个牌
                    xindex+=1
                    Log.e("--",xindex.toString()+" psize="+psize)
                    // The flip runs only when the back is showing: paicontent turns in with the
                    // chosen face while pailarge turns out, and isFront stops a second flip before
                    // the scheduled reset.
                    if(!isFront){
                        //动画
                        var animator: Animator = AnimatorInflater.loadAnimator(this, R.anim.pai_left_in)
                        animator.setTarget(findViewById<ImageView>(R.id.paicontent))
                        animator.start()
                        findViewById<ImageView>(R.id.paicontent).setImageResource(paibgs[pindex])
                        findViewById<ImageView>(R.id.paicontent).visibility=View.VISIBLE
                        animator = AnimatorInflater.loadAnimator(this, R.anim.pai_right_out)
                        animator.setTarget(findViewById<ImageView>(R.id.pailarge))
                        animator.start()
                        isFront=true
                    }
                    // After 1100 ms the card flips back and the drawn card moves from the deck
                    // lists to the history list.
                    Handler().postDelayed(Runnable {
                        var animator: Animator = AnimatorInflater.loadAnimator(this, R.anim.pai_right_out)
                        animator.setTarget(findViewById<ImageView>(R.id.paicontent))
                        animator.start()
                        animator = AnimatorInflater.loadAnimator(this, R.anim.pai_left_in)
                        animator.setTarget(findViewById<ImageView>(R.id.pailarge))
                        animator.start()
                        isFront=false
                        findViewById<ImageView>(R.id.paicontent).visibility=View.VISIBLE
                        // Adds the small image to the history and scrolls so the newest card is
                        // visible.
                        xiaoPaiAdapter.add(paibgs1[pindex])
                        findViewById<RecyclerView>(R.id.xpailist).scrollToPosition(xiaoPaiAdapter.itemCount-1)
                        // Both lists lose the same index, which keeps paibgs and paibgs1 aligned
                        // for the next draw.
                        paibgs.removeAt(pindex)
                        paibgs1.removeAt(pindex)
                        findViewById<TextView>(R.id.hint).text = "剩余扑克数量："+paibgs.size+"张"
                        findViewById<TextView>(R.id.record).isEnabled = true
                        findViewById<LinearLayout>(R.id.restartbox).isEnabled = true
                        findViewById<LinearLayout>(R.id.editbox).isEnabled = true
                        findViewById<RelativeLayout>(R.id.startP).isEnabled = true
                    }, 1100)
                    // This runs at 830 ms, before the 1100 ms removal, so pindex still points at
                    // the drawn card in paibgs1.
                    Handler().postDelayed(Runnable {
                        shiSanDialog.show()
                        var cpaibg = paibgs1[pindex]
                        Log.e("--",cpaibg.toString())
                        val values = TypedValue()
                        // Resolving the resource gives its file path as a string, which is then
                        // used to name the card.
                        resources.getValue(cpaibg,values,true)
                        var mpaipath = values.string.toString()
                        // Keeps the text after the last slash up to the first dot; for example
                        // res/drawable/p_10.png gives p_10.
                        mpaipath = mpaipath.substring(mpaipath.lastIndexOf("/")+1,mpaipath.indexOf("."))
                        imgname = mpaipath
                        Log.e("--",imgname)
                        // The first matching branch wins, so p_10 reaches the _10 branch only
                        // because it contains none of _a or _2 through _9. If no branch matches,
                        // typename keeps its earlier value, and the non-null assertion below
                        // relies on that value being set.
                        when {
                            imgname.contains("_a") -> {
                                typename=ShiSanActivity.pokerlist[0]
                            }
                            imgname.contains("_2") -> {
                                typename=ShiSanActivity.pokerlist[1]
                            }
                            imgname.contains("_3") -> {
                                typename=ShiSanActivity.pokerlist[2]
                            }
                            imgname.contains("_4") -> {
                                typename=ShiSanActivity.pokerlist[3]
                            }
                            imgname.contains("_5") -> {
                                typename=ShiSanActivity.pokerlist[4]
                            }
                            imgname.contains("_6") -> {
                                typename=ShiSanActivity.pokerlist[5]
                            }
                            imgname.contains("_7") -> {
                                typename=ShiSanActivity.pokerlist[6]
                            }
                            imgname.contains("_8") -> {
                                typename=ShiSanActivity.pokerlist[7]
                            }
                            imgname.contains("_9") -> {
                                typename=ShiSanActivity.pokerlist[8]
                            }
                            imgname.contains("_10") -> {
                                typename=ShiSanActivity.pokerlist[9]
                            }
                            imgname.contains("_j") -> {
                                typename=ShiSanActivity.pokerlist[10]
                            }
                            imgname.contains("_q") -> {
                                typename=ShiSanActivity.pokerlist[11]
                            }
                            imgname.contains("_k") -> {
                                typename=ShiSanActivity.pokerlist[12]
                            }
                        }
                        shiSanDialog.setHint(typename!!)

                        // The draw is saved in the app's own files, which need no storage permission.
                        var file = File(filesDir, "pai.txt")
                        file.createNewFile()
                        if(file.exists()){
                            // 坑1：文档有说明的，没有传入encode，它会根据系统环境自动算格式的。这可能导致解析乱码
                            var sa = ""
                            BufferedReader(InputStreamReader(file.inputStream())).use { reader ->
                                while(true){
                                    // Only the last line ends up in sa; records are written as one
                                    // line, so that line holds the whole history.
                                    val line = reader.readLine() ?: break
                                    println(line)
                                    sa = line
                                }
                            }

                            var jo=JSONObject()
                            jo.put("pai",imgname)
                            jo.put("type",typename)
                            var rf = RandomAccessFile(file,"rw")
                            // Mode rw writes from offset 0 without shortening the file. The new
                            // text is the old single line with a prefix added, so it covers every
                            // old byte.
                            rf.seek(0)
                            var fop = FileOutputStream(file,true)
                            // The newest record comes first, joined to the old content by a comma,
                            // for example {"pai":"p_10","type":...},{older record}. An empty file
                            // leaves a trailing comma.
                            var s = jo.toString()+","+sa
                            rf.write(s.toByteArray())
                            rf.close()
                            fop.close()
                            Log.e("--","已保存")
                        }
                    }, 830)
                }
            }
            // psize is 51 only when it was 52 before this tap, so the free-use time is recorded on
            // the first draw of a fresh deck; this check runs in both branches.
            if(psize==51){
                FreeNumUtils.setNumTime("shisan")
            }
        }
    }
}
