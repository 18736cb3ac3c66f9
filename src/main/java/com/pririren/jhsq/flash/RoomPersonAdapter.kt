/*
 * Shows the members of a room in a RecyclerView, plus one extra trailing cell after the last user.
 * Each user cell loads the avatar with Glide as a circle, shows the nickname, and sets a label
 * from the user's manager field. Only rows whose manager is not "1" get a long-press handler,
 * which passes that user to the registered listener. add and clear change the backing list and
 * then redraw every cell.
 */
package com.pririren.jhsq.flash

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.User

class RoomPersonAdapter(var context: Context) :
    RecyclerView.Adapter<RoomPersonAdapter.RoomPersonHolder>() {

    /**
     * Backing list for the cells. getItemCount reports one more than its size, so 3 users give
     * cells 0–2 for users and cell 3 as the trailing slot.
     */
    var list: MutableList<User> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomPersonAdapter.RoomPersonHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_room_person_item, parent, false)
        return RoomPersonAdapter.RoomPersonHolder(view)
    }

    override fun onBindViewHolder(holder: RoomPersonAdapter.RoomPersonHolder, position: Int) {
        // a recycled cell forgets the guest it showed before
        holder.itemView.setOnLongClickListener(null)
        // The extra trailing slot shows no user info
        if (position == list.size) {
            holder.add.visibility = View.INVISIBLE
            holder.info.visibility = View.INVISIBLE
        } else {
            holder.add.visibility = View.INVISIBLE
            holder.info.visibility = View.VISIBLE
            if (list.size > 0) {
                var user: User = list.get(position)
                Log.d("--", user.nickname)

                Glide.with(context)
                    .load(user.head_picture)
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.mipmap.icon_toux)
                    .error(R.mipmap.icon_toux)
                    .into(holder.head)
                holder.nick.text = user.nickname

                // Manager "1" gets the owner label and no long-press handler, so the owner row
                // ignores long presses.
                if (user.manager == "1"){
                    holder.tag.text = "房主"
                }else{
                    holder.tag.text = "房客"
                    // The lambda reads longItemClickListener when the press happens, so
                    // setRPLongItemClickListener must have run by then or the lateinit access
                    // throws.
                    holder.itemView.setOnLongClickListener {
                        longItemClickListener.click(user)
                        true
                    }
                }

            }
        }
    }

    override fun getItemCount(): Int {
        return list.size + 1
    }

    /**
     * Looks up every child view once per inflated cell, so binding reuses the same references.
     */
    class RoomPersonHolder(view: View) : RecyclerView.ViewHolder(view) {
        var info:LinearLayout
        var add: TextView
        var head: ImageView
        var nick: TextView
        var tag:TextView
        init {
            info = view.findViewById(R.id.info)
            add = view.findViewById(R.id.add)
            head = view.findViewById(R.id.head)
            nick = view.findViewById(R.id.nick)
            tag = view.findViewById(R.id.tag)
        }
    }


    interface LongItemClickListener {
        fun click(user: User)
    }
    /**
     * Appends without checking for duplicates, then rebinds all cells, including the trailing one.
     */
    fun add(users:List<User>){
        list.addAll(users)
        notifyDataSetChanged()
    }

    fun clear(){
        list.clear()
        notifyDataSetChanged()
    }

    lateinit var longItemClickListener: LongItemClickListener
    fun setRPLongItemClickListener(itemClickListener: LongItemClickListener) {
        longItemClickListener = itemClickListener
    }

    /**
     * When non-empty, returns the adapter's own list object, so caller changes also change what
     * the adapter shows. When empty, returns a new list.
     */
    fun getUserList(): ArrayList<User> {
        return if (list.size > 0) {
            list as ArrayList<User>
        } else ArrayList()
    }



}
