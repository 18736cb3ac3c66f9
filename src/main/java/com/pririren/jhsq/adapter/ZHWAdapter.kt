/*
 * Shows ZHWBean.Item entries as rows, each an image loaded with Glide. Tapping a row opens
 * ZHWWebActivity with the item's link_url as its "url" extra. The list only grows through add,
 * which appends a batch and reports exactly that range as inserted, so rows already shown are not
 * rebound.
 */
package com.pririren.jhsq.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pririren.jhsq.R
import com.pririren.jhsq.ZHWWebActivity
import com.pririren.jhsq.bean.ZHWBean

class ZHWAdapter(var context: Context) : RecyclerView.Adapter<ZHWAdapter.ZHWHolder>() {
    var list: MutableList<ZHWBean.Item> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZHWHolder {
        return ZHWHolder(
                LayoutInflater.from(context)
                        .inflate(R.layout.zhw_item_layout, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ZHWHolder, position: Int) {
        //显示图片的配置
        val item = list[position]
        Log.e("--",item.title)
        Glide.with(context)
                .load(item.content)
                .placeholder(R.mipmap.icon_toux)
                .error(R.mipmap.icon_toux)
                .into(holder.gimg)

        holder.itemView.setOnClickListener {
            context.startActivity(Intent(context, ZHWWebActivity::class.java).putExtra("url", item.link_url))
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ZHWHolder(view: View) : RecyclerView.ViewHolder(view) {
        var gimg: ImageView
        init {
            gimg = view.findViewById(R.id.gimg)
        }
    }

    fun add(beans: List<ZHWBean.Item>) {
        Log.e("--", beans.size.toString())
        list.addAll(beans)
        // The start index is the size before the append. For example, 10 items plus a batch of 5
        // gives notifyItemRangeInserted(10, 5), and an empty batch reports a count of 0.
        notifyItemRangeInserted(list.size - beans.size, beans.size)
    }
}
