/*
 * Shows a full-screen dialog that lists dice results in a RecyclerView. setData splits a
 * comma-separated string and posts it to a Handler created in onCreate. That Handler's
 * handleMessage parses the message object's string form as a JSON array and installs a new
 * CountAdapter. Because handler is lateinit and set in onCreate, setData must come after show() or
 * create().
 */
package com.pririren.jhsq.dice

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.pririren.jhsq.R

class CountDialog: Dialog {
    constructor(context:Context): super(context)
    constructor(context:Context, themeResId:Int): super(context,themeResId)
    /**
     * It is created in onCreate with the no-argument constructor, so it is bound to the Looper of
     * the thread running onCreate and handles messages there.
     */
    lateinit var handler: Handler
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dice_count_dialog)

        window!!.decorView.setPadding(0, 0, 0, 0)
        val lp = window!!.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        window!!.attributes = lp

        // The closebtn view always dismisses. close() attaches a separate, caller-supplied handler
        // to the close view.
        findViewById<ImageView>(R.id.closebtn).setOnClickListener {
            dismiss()
        }

        handler=object : Handler(){
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Only messages with what 0 are handled; any others are ignored.
                if (msg.what==0){
                    val jsonObj=JSON.parseArray(msg.obj.toString())
                    var lm:LinearLayoutManager= LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
                    var adapter:CountAdapter= CountAdapter(context,jsonObj)
                    // Each message builds a fresh layout manager and adapter, replacing whatever
                    // list was shown before.
                    findViewById<RecyclerView>(com.pririren.jhsq.R.id.gzlist).layoutManager=lm
                    findViewById<RecyclerView>(com.pririren.jhsq.R.id.gzlist).adapter=adapter
                }
            }
        }
    }

    //关闭
    fun close(onClickListener: View.OnClickListener){
        findViewById<ImageView>(R.id.close).setOnClickListener(onClickListener)
    }

    fun setData(data:String){
        // Drops the last character because the input is expected to end with a separator: "1,2,"
        // becomes "1,2" and splits into ["1", "2"]. An empty string makes substring throw.
        val str=data.substring(0,data.length-1)
        var list:ArrayList<String>
        list=str.split(",") as ArrayList<String>
        val msg= Message().apply {
            what=0
            obj=list
        }
        // sendMessage queues the list for the handler's thread, so the RecyclerView is updated
        // there, not inside this call.
        handler.sendMessage(msg)
        Log.e("--",list.toString())
    }
}
