/*
 * Builds the home carousel from a decoded ZHWBean and installs it, with a click handler, on the
 * main activity's vp_view_pager. It is a Runnable so MainActivity.getHWList can pass it to
 * runOnUiThread from the network callback, because it changes views.
 */
package com.pririren.jhsq

import android.content.Intent

import com.kelin.banner.BannerEntry
import com.kelin.banner.view.BannerView
import com.pririren.jhsq.bean.ZHWBean
import com.pririren.jhsq.utils.MyBannerEntry
import com.pririren.jhsq.web.WebActivity

import kotlinx.android.synthetic.main.activity_main.*

class BannerUpdater(private val activity: MainActivity, private val zhwBean: ZHWBean) : Runnable {
    override fun run() {
        // Entries follow the order of zhwBean.data, so banner page i shows data item i.
        val list = ArrayList<MyBannerEntry>()
        for (i in 0 until zhwBean.data.size) {
            // The item's page (link_url) and picture (content). The click handler opens entry.value
            // as the page URL.
            list.add(
                MyBannerEntry(
                    zhwBean.data[i].link_url,
                    "",
                    "",
                    zhwBean.data[i].content
                )
            )
        }
        activity.vp_view_pager.setEntries(
            list,
            true
        )
        activity.vp_view_pager.setOnPageClickListener(object : BannerView.OnPageClickListener {

            // entry.value goes through a string template, so a null value is sent to WebActivity
            // as the text "null" rather than causing a failure.
            override fun onPageClick(entry: BannerEntry<Any>, position: Int) {
                //点击轮播图打开对应网页
                activity.startActivity(
                    Intent(activity, WebActivity::class.java)
                        .putExtra(
                            "url",
                            "${entry.value}"
                        ).putExtra("title", "找好玩")
                )
            }
        })
    }
}
