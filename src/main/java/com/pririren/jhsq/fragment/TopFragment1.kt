/*
 * Shows the first top menu page, where seven tiles each start a different activity. The layout
 * comes from top_fragment_one, and all listeners are bound in onActivityCreated. Four launches
 * (uncle, zuolun, shisan, bomb) pass a Bundle with "isDuoren" set to false. The other three
 * (finger, eyu, lunpan) pass no extras. Unlike the other menu fragments, this one reads no
 * arguments and has no newInstance factory.
 */
package com.pririren.jhsq.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pririren.jhsq.R
import com.pririren.jhsq.bomb.BombActivity
import com.pririren.jhsq.eyu.EyuActivity
import com.pririren.jhsq.finger.PointFingerActivity
import com.pririren.jhsq.shisan.ShiSanActivity
import com.pririren.jhsq.uncle.UncleActivity
import com.pririren.jhsq.widget.VerticalItemView
import com.pririren.jhsq.zhuanpan.ZhuanPanActivity
import com.pririren.jhsq.zuolun.StartActivity


class TopFragment1 : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.top_fragment_one, container, false)
    }

    /**
     * Only delegates to Fragment, so view below behaves as usual: it is null before onCreateView
     * returns and after the view is destroyed.
     */
    override fun getView(): View? {
        return super.getView()
    }

    /**
     * By this point onCreateView has returned, so each view!! call succeeds. Every id used below
     * must exist in top_fragment_one, or setOnClickListener throws.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<VerticalItemView>(R.id.finger).setOnClickListener {
            startActivity(Intent(context,PointFingerActivity::class.java))
        }

        view!!.findViewById<VerticalItemView>(R.id.eyu).setOnClickListener {
            startActivity(Intent(context,EyuActivity::class.java))
        }

        view!!.findViewById<VerticalItemView>(R.id.uncle).setOnClickListener {
            // The flag is false for this single-screen launch and is copied into the Intent by
            // putExtras. The same pattern repeats for zuolun, shisan and bomb.
            val bun=Bundle()
            bun.putBoolean("isDuoren",false)
            startActivity(Intent(context,UncleActivity::class.java).putExtras(bun))
        }


        view!!.findViewById<VerticalItemView>(R.id.lunpan).setOnClickListener {
            startActivity(Intent(context,ZhuanPanActivity::class.java))
        }

        // StartActivity here resolves to the zuolun package through the import, not the intime one
        // used in MidFragment1.
        view!!.findViewById<VerticalItemView>(R.id.zuolun).setOnClickListener {
            val bun=Bundle()
            bun.putBoolean("isDuoren",false)
            startActivity(Intent(context,StartActivity::class.java).putExtras(bun))
        }

        view!!.findViewById<VerticalItemView>(R.id.shisan).setOnClickListener {
            val bun=Bundle()
            bun.putBoolean("isDuoren",false)
            startActivity(Intent(context,ShiSanActivity::class.java).putExtras(bun))
        }


        // Each click builds a fresh Bundle, so every launch carries exactly one extra, "isDuoren"
        // = false.
        view!!.findViewById<VerticalItemView>(R.id.bomb).setOnClickListener {
            val bun=Bundle()
            bun.putBoolean("isDuoren",false)
            startActivity(Intent(context,BombActivity::class.java).putExtras(bun))
        }

    }

}
