/*
 * Binds a JSON array of dice results to RecyclerView rows. Each element is an object whose count
 * field is a number string and whose gzs field is the text of a JSON array of face values. A row
 * shows its 1-based position and the sum of all values, plus one die image per value when count
 * matches the number of values. Holders are recycled, so each bind clears and refills the image
 * box.
 */
package com.pririren.jhsq.dice

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.pririren.jhsq.R

class CountAdapter(var context: Context,jsonArray:JSONArray):
    RecyclerView.Adapter<CountAdapter.CountHolder>(){
    var list:JSONArray=jsonArray
    class CountHolder(view:View):RecyclerView.ViewHolder(view){
        var gz1=view.findViewById<ImageView>(R.id.gz1)
        var gz2=view.findViewById<ImageView>(R.id.gz2)
        var gz3=view.findViewById<ImageView>(R.id.gz3)
        var gz4=view.findViewById<ImageView>(R.id.gz4)
        var gz5=view.findViewById<ImageView>(R.id.gz5)
        var gz6=view.findViewById<ImageView>(R.id.gz6)
        var gzbox=view.findViewById<LinearLayout>(R.id.gzbox)
        var index=view.findViewById<TextView>(R.id.index)
        var num=view.findViewById<TextView>(R.id.num)
    }
    /**
     * Face value v uses images[v - 1], so only values 1 to 6 have a picture: 1 maps to icon_gz_1
     * and 6 to icon_gz_6.
     */
    var images=mutableListOf<Int>(R.mipmap.icon_gz_1,R.mipmap.icon_gz_2,R.mipmap.icon_gz_3,R.mipmap.icon_gz_4,R.mipmap.icon_gz_5,R.mipmap.icon_gz_6)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountHolder {
        val view=LayoutInflater.from(context).inflate(R.layout.gz_count_item_view,parent,false)
        return CountHolder(view)
    }
    override fun onBindViewHolder(holder: CountHolder, position: Int) {
        var gz=list.getJSONObject(position)
        var count=gz.getString("count")
        var gzss=JSON.parseArray(gz.getString("gzs"))
        var gzlist= mutableListOf<String>()
        // Position 0 is shown as 1.
        holder.index.text=(position+1).toString()
        // Clearing first stops a recycled holder from keeping the previous row's dice images.
        holder.gzbox.removeAllViews()
        for (i in 0..count.toInt()-1){
            Log.e("--点数"+i,gzss.get(i).toString())
            gzlist.add(gzss.get(i).toString())
            // Images are added only when count equals the number of values. Otherwise the row
            // shows just its index and sum.
            if (count.toInt()==gzss.size) {
                var img = ImageView(context)
                img.setImageResource(
                    images.get(
                        gzss.get(
                            i
                        ).toString().toInt() - 1
                    )
                )
                var lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // These sizes are raw pixels, not dp, and they override the WRAP_CONTENT
                    // values passed above.
                    width = 55
                    height = 55
                    leftMargin = 10
                }
                holder.gzbox.addView(img, lp)
            }
        }
        // Sums every face value in gzs, not just the first count of them. For example, [3,5] gives
        // 8. An empty gzs leaves the Optional empty, and get() then throws.
        var sum=gzss.stream().map {
            it.toString().toInt()
        }.reduce{i,i1->i+i1}.get()
        holder.num.text=sum.toString()
        Log.e("--和",sum.toString())
    }
    override fun getItemCount(): Int {
        return list.size
    }

}
