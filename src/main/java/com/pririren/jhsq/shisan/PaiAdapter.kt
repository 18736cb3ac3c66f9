/*
 * Shows a JSON array as RecyclerView rows, each holding an image and a label. Every element is a
 * JSON object whose "pai" string picks a mipmap image by name and whose "type" string becomes the
 * row text; holders cache the two views between binds.
 */
package com.pririren.jhsq.shisan

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONArray
import com.pririren.jhsq.R

class PaiAdapter(var context: Context, jsonArray: JSONArray):RecyclerView.Adapter<PaiAdapter.CountHolder>() {
    /**
     * The item count and each bind read this field, so reassigning it changes what both see.
     */
    var list: JSONArray = jsonArray

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountHolder {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        return CountHolder(LayoutInflater.from(context).inflate(R.layout.pai_count_item_view,parent,false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: CountHolder, position: Int) {
        var item = list.getJSONObject(position)
        val pai = item.getString("pai")
        val type = item.getString("type")
        // The "pai" value names a mipmap resource in this package
        val image = context.resources.getIdentifier(pai, "mipmap", context.packageName)
        // The lookup yields 0 when no mipmap has that name.
        holder.pai.setImageResource(image)
        holder.title.setText(type)
    }

    class CountHolder(view: View):RecyclerView.ViewHolder(view){
        /**
         * Looked up once per holder and reused on every rebind.
         */
        var pai = view.findViewById<ImageView>(R.id.pai)
        var title= view.findViewById<TextView>(R.id.title)
    }
}
