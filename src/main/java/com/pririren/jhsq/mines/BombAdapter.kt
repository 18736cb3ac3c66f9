package com.pririren.jhsq.mines

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pririren.jhsq.R

class BombAdapter(var context: Context) : RecyclerView.Adapter<BombAdapter.BombHolder>() {

    var list: MutableList<String> = ArrayList()
    /**
     * Must be assigned through setBombItemClick before a bound row is tapped; otherwise the click
     * throws UninitializedPropertyAccessException.
     */
    lateinit var itemClick: ItemClick
    var isClick = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BombHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.bomb_item_view, parent, false)
        return BombHolder(view)
    }

    override fun onBindViewHolder(holder: BombHolder, position: Int) {
        // Checked only at bind time: setCanClick(false) affects rows bound afterwards, which lose
        // the listener of an earlier bind, while rows already bound keep theirs. Item text is never
        // bound; only the row count comes from list.
        if (isClick) {
            holder.itemView.setOnClickListener({ itemClick.click(position, holder.butimg, holder.bombimg) })
        } else {
            holder.itemView.setOnClickListener(null)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setCanClick(bol: Boolean) {
        isClick = bol
    }

    fun addData(pai: List<String>) {
        list.addAll(pai)
        notifyDataSetChanged()
    }

    fun setBombItemClick(click: ItemClick) {
        itemClick = click
    }

    fun clear() {
        list.clear()
        notifyDataSetChanged()
    }

    interface ItemClick {
        fun click(position: Int, butimg: ImageView, bobimg: ImageView)
    }

    class BombHolder(view: View) : RecyclerView.ViewHolder(view) {
        var butimg = view.findViewById<ImageView>(R.id.butimg)
        var bombimg = view.findViewById<ImageView>(R.id.bombimg)
    }
}
