/*
 * Shows a full-screen dialog that lists records. setData trims and splits a comma-separated
 * string, then posts the resulting list through a handler created in onCreate. The handler parses
 * the list and attaches a vertical list adapter. Because handler is only assigned in onCreate,
 * setData must run after the dialog has been created.
 */
package com.pririren.jhsq.shisan

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.WindowManager
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.pririren.jhsq.R

class ShiSanRecordDialog : Dialog {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, themeResId: Int) : super(context, themeResId) {}
    lateinit var handler:Handler
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shi_san_record)
        findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
        // Created without a Looper, this handler delivers messages on the thread that runs
        // onCreate, so the list views are only touched there.
        handler = object : Handler() {

            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    0 -> {

                        var linmanag = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                        // The list's string form, for example "[1, 2]", is parsed back as a JSON
                        // array.
                        var list=JSON.parseArray(msg.obj.toString())
                        var adapter=PaiAdapter(context,list)
                        findViewById<RecyclerView>(R.id.pailist).layoutManager=linmanag
                        findViewById<RecyclerView>(R.id.pailist).adapter=adapter
                    }
                }
            }

        }
    }
    override fun onStart() {
        super.onStart()
        window!!.decorView.setPadding(0, 0, 0, 0)
        val lp = window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = lp
    }
    fun setData(data:String){
        // Drops the final character, so "1,2," becomes "1,2" before splitting.
        var paistr=data.substring(0,data.length-1)
        val paiarry = paistr.split(",") as ArrayList<String>
        var msg=Message()
        msg.what=0
        msg.obj=paiarry
        handler.sendMessage(msg)
        Log.e("--",paiarry.toString())
    }
}
