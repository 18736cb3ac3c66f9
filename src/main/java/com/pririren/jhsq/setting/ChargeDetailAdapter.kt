/*
 * Backs the recharge-history list. Each row is inflated from charge_detail_bean and bound to one
 * Detail from list. add appends a batch and notifies only the inserted range. The ChargeDetail
 * holder looks up its three TextViews once, so binding only sets text.
 */
package com.pririren.jhsq.setting

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.ChargeDetailBean

class ChargeDetailAdapter : RecyclerView.Adapter<ChargeDetailAdapter.ChargeDetail> {

    var context: Context
    var list = mutableListOf<ChargeDetailBean.Detail>()
    constructor(context: Context) : super() {
        this.context = context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChargeDetail {
        val view = LayoutInflater.from(context).inflate(R.layout.charge_detail_bean, parent, false)
        return ChargeDetail(view)
    }

    override fun onBindViewHolder(holder: ChargeDetail, position: Int) {
        val info = list.get(position)
        Log.e("--", info.add_time)
        holder.title.text = info.remark
        holder.time.text = info.add_time
        // The amount is joined to the currency sign as it stands, with no number formatting.
        holder.yuan.text = "￥" + info.money
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun add(details: List<ChargeDetailBean.Detail>) {
        list.addAll(details)
        // The start index is the old size. With 3 existing rows and 2 new ones, size becomes 5, so
        // the range starts at 3 with a count of 2.
        notifyItemRangeInserted(list.size - details.size, details.size)
    }

    class ChargeDetail : RecyclerView.ViewHolder {
        var title: TextView
        var time: TextView
        var yuan: TextView

        constructor(view: View) : super(view) {
            title = view.findViewById(R.id.title)
            time = view.findViewById(R.id.time)
            yuan = view.findViewById(R.id.yuan)
        }
    }
}
