/*
 * Feeds a RecyclerView with images whose drawable resource ids are kept in an integer list. add
 * appends one id and refreshes the whole list, and binding shows each stored id as an image.
 */
package com.pririren.jhsq.shisan

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pririren.jhsq.R

class XiaoPaiAdapter : RecyclerView.Adapter<XiaoPaiAdapter.XiaoPaiHolder> {
    /**
     * Holds drawable resource ids in display order, where -1 stands for the default xiaopuke
     * image.
     */
    var list: ArrayList<Int> = ArrayList()
    var context: Context
    constructor(context: Context) : super() {
        this.context = context
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): XiaoPaiHolder {
        var view: View = LayoutInflater.from(context).inflate(R.layout.xiao_pai_list_item, parent, false)
        return XiaoPaiHolder(view)
    }

    override fun onBindViewHolder(holder: XiaoPaiHolder, position: Int) {
        var res=list[position]
        if (res==-1){
            holder.image.setImageResource(R.mipmap.xiaopuke)
        }else{
            holder.image.setImageResource(res)
        }
    }
    override fun getItemCount(): Int {
        return list.size
    }
    /**
     * Returns the same count as getItemCount.
     */
    fun getSize(): Int {
        return list.size
    }
    fun add(pai:Int){
        list.add(pai)
        // Rebinds every item rather than only the new one.
        notifyDataSetChanged()
    }
    class XiaoPaiHolder(view:View) : RecyclerView.ViewHolder(view){
        var image=view.findViewById<ImageView>(R.id.xiaopaiimg)
    }
}
