/*
 * Describes one slide for the kelin banner library. It holds a link, a title, a subtitle and an
 * image URL. It inflates banner_item_view with Glide loading the image, and it gives the link as
 * its value.
 */
package com.pririren.jhsq.utils

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.kelin.banner.BannerEntry
import com.pririren.jhsq.R

/**
 * The constructor parameters are copied into mutable properties in init, so they can be changed
 * after construction.
 */
class MyBannerEntry(weburl: String, title: String, subTitle: String, imgUrl: String) : BannerEntry<String> {
    var weburl = ""
    var title = ""
    var subTitle = ""
    var imgUrl = ""


    init {
        this.weburl = weburl
        this.title = title
        this.subTitle = subTitle
        this.imgUrl = imgUrl
    }

    /**
     * The parent must be non-null. Inflating with attachToRoot false leaves it to the banner to
     * add the view.
     */
    override fun onCreateView(parent: ViewGroup?): View {
        val convertView = LayoutInflater.from(parent!!.context)
                .inflate(R.layout.banner_item_view, parent, false)
        Glide.with(parent.context).load(imgUrl).into(convertView.findViewById<ImageView>(R.id.img))
        return convertView
    }

    /**
     * The banner value is the page it opens (weburl).
     */
    override fun getValue(): String =weburl

    /**
     * Entries match only when the other entry is a MyBannerEntry and all four strings are equal.
     */
    override fun same(newEntry: BannerEntry<*>?): Boolean =
            (newEntry is MyBannerEntry) &&
                    TextUtils.equals(title, newEntry.title) &&
                    TextUtils.equals(subTitle, newEntry.subTitle) &&
                    TextUtils.equals(imgUrl, newEntry.imgUrl) &&
                    TextUtils.equals(weburl, newEntry.weburl)

}
