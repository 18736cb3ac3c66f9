/*
 * Shows a menu page with two tiles: one opens HandBarrageActivity and the other opens
 * NightLightActivity. The layout is inflated in onCreateView, and the click listeners are attached
 * later in onActivityCreated, once the view exists. newInstance puts two strings into the
 * arguments bundle, and onCreate copies them into param1 and param2.
 */
package com.pririren.jhsq.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pririren.jhsq.R
import com.pririren.jhsq.barrage.HandBarrageActivity
import com.pririren.jhsq.night.NightLightActivity
import com.pririren.jhsq.widget.VerticalItemView

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"


class BotMidFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.fragment_bot_mid, container, false)
    }

    /**
     * Runs after onCreateView has returned, so view is set and the !! holds. Each id must exist in
     * fragment_bot_mid, otherwise the listener call throws.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view!!.findViewById<VerticalItemView>(R.id.barrage).setOnClickListener {
            // The Intent carries no extras, so the launched screen gets only its class name.
            startActivity(Intent(context,HandBarrageActivity::class.java))
        }
        view!!.findViewById<VerticalItemView>(R.id.nightlight).setOnClickListener {
            startActivity(Intent(context,NightLightActivity::class.java))
        }


    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment BotMidFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                BotMidFragment().apply {
                    // Uses the same file-private keys that onCreate reads, so the values come back
                    // when the framework recreates the fragment from its arguments.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
