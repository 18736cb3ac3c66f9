/*
 * Binds a list of title strings to a grid of EditView cells and forwards taps to a single
 * listener. Cells 0 to 12 are labelled with the card ranks A, 2 to 10, J, Q and K. The activity
 * fills the adapter with clear() and then addData(), and registers the listener with
 * setEditItemClick().
 */
package com.pririren.jhsq.shisan

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pririren.jhsq.R

class EditAdapter(var context: Context) : RecyclerView.Adapter<EditAdapter.EditHolder>() {

    var list: MutableList<String> = mutableListOf()
    /**
     * Must be set through setEditItemClick before any cell is tapped, because the click handler
     * calls it without a check and reading an unset lateinit throws.
     */
    lateinit var itemClick: ItemClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditHolder {
        var view = LayoutInflater.from(context).inflate(R.layout.edit_pai_item, parent, false)
        return EditHolder(view)
    }

    override fun onBindViewHolder(holder: EditHolder, position: Int) {
        var data = list.get(position)

        // Each case sets a rank text and the same title. A position above 12 matches no branch, so
        // a reused cell keeps whatever texts it showed before.
        when (position) {
            0 -> {
                holder.editView.setNum("A")
                holder.editView.setTitle(data)
            }
            1 -> {
                holder.editView.setNum("2")
                holder.editView.setTitle(data)
            }
            2 -> {
                holder.editView.setNum("3")
                holder.editView.setTitle(data)
            }
            3 -> {
                holder.editView.setNum("4")
                holder.editView.setTitle(data)
            }
            4 -> {
                holder.editView.setNum("5")
                holder.editView.setTitle(data)
            }
            5 -> {
                holder.editView.setNum("6")
                holder.editView.setTitle(data)
            }
            6 -> {
                holder.editView.setNum("7")
                holder.editView.setTitle(data)
            }
            7 -> {
                holder.editView.setNum("8")
                holder.editView.setTitle(data)
            }
            8 -> {
                holder.editView.setNum("9")
                holder.editView.setTitle(data)
            }
            9 -> {
                holder.editView.setNum("10")
                holder.editView.setTitle(data)
            }
            10 -> {
                holder.editView.setNum("J")
                holder.editView.setTitle(data)
            }
            11 -> {
                holder.editView.setNum("Q")
                holder.editView.setTitle(data)
            }
            12 -> {
                holder.editView.setNum("K")
                holder.editView.setTitle(data)
            }
        }

        // The listener captures the position from this bind, and the activity later sends that
        // number as the card index.
        holder.itemView.setOnClickListener {
            itemClick.click(position)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     *  添加
     */
    fun addData(pai: List<String>) {
        // Appends to the current list, so callers call clear() first when they want to replace the
        // list rather than extend it.
        list.addAll(pai)
        notifyItemRangeChanged(list.size, pai.size)
    }

    fun setEditItemClick(click: ItemClick) {
        itemClick = click
    }

    interface ItemClick {
        fun click(position: Int)
    }

    fun clear() {
        list.clear()
        // A full refresh is used because every cell is removed at once.
        notifyDataSetChanged()
    }

    class EditHolder(view: View) : RecyclerView.ViewHolder(view) {
        var editView = view.findViewById<EditView>(R.id.editpai)
    }

}
