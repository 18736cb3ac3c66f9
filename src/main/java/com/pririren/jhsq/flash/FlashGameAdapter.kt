/*
 * Binds games to grid tiles that show each game's icon and name, and hands a tapped tile's game to
 * the listener set through itemclick. The visible count is the list size minus two, so add
 * announces only the newly visible range and clear resets everything with a full refresh.
 */
package com.pririren.jhsq.flash

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pririren.jhsq.R
import com.pririren.jhsq.bean.FlashGameBean
import com.pririren.jhsq.widget.TitleView
import com.pririren.jhsq.widget.VerticalItemView

class FlashGameAdapter(var context: Context) : RecyclerView.Adapter<FlashGameAdapter.FlashGameHolder>() {

    /**
     * Holds every game, including the two that getItemCount leaves out.
     */
    var list = mutableListOf<FlashGameBean.Data.Game>()

    class FlashGameHolder(view: View) : RecyclerView.ViewHolder(view) {
        var vtview = view.findViewById<VerticalItemView>(R.id.gameview)
        var hview = view.findViewById<TitleView>(R.id.hview)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlashGameHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.flash_game_item_view, parent, false);
        return FlashGameHolder(view);
    }

    /**
     * position stays below list.size - 2, so the last two entries are never bound.
     */
    override fun onBindViewHolder(holder: FlashGameHolder, position: Int) {
        val bean = list.get(position)

        holder.vtview.visibility = View.VISIBLE
        holder.vtview.setTopIcon(bean.game_icon)
        holder.vtview.setBottomTitle(bean.game_name)

        // Each tap passes this row's bean to the stored listener.
        holder.itemView.setOnClickListener {
            mlistener(bean)
            itemclick(mlistener)
        }
    }

    // The last two games are opened from their own buttons, not from the grid
    override fun getItemCount(): Int {
        return list.size - 2
    }

    fun add(beans: List<FlashGameBean.Data.Game>) {
        // the tiles shown grow from the old count to the new trimmed count
        val shown = maxOf(itemCount, 0)
        list.addAll(beans)
        notifyItemRangeInserted(shown, itemCount - shown)
    }

    fun clear() {
        list.clear()
        notifyDataSetChanged()
    }

    fun itemclick(listener: (bean: FlashGameBean.Data.Game) -> Unit) {
        this.mlistener = listener
    }

    /**
     * lateinit, so itemclick has to run before the first tap.
     */
    lateinit var mlistener: (bean: FlashGameBean.Data.Game) -> Unit
}
