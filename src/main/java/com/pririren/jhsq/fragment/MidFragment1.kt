/*
 * Shows a menu page with four tiles, and each tile starts its own activity: DiceActivity,
 * SeatMateActivity, MinesStartActivity, and the StartActivity from the intime package. As in the
 * other menu fragments, the layout is inflated first and the listeners are bound in
 * onActivityCreated, after the view exists. Only the dice tile sends extras: a Bundle with
 * "isDuoren" set to false. param1 and param2 are filled from the arguments set by newInstance.
 */
package com.pririren.jhsq.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pririren.jhsq.R
import com.pririren.jhsq.dice.DiceActivity
import com.pririren.jhsq.intime.StartActivity
import com.pririren.jhsq.mines.MinesStartActivity
import com.pririren.jhsq.seatmate.SeatMateActivity
import com.pririren.jhsq.widget.VerticalItemView

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"


class MidFragment1 : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mid1, container, false)
    }

    /**
     * Listeners are bound here rather than in onCreateView because view stays null until
     * onCreateView returns. Each of the four ids must be present in fragment_mid1.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view!!.findViewById<VerticalItemView>(R.id.gz).setOnClickListener {
            // A new Bundle is built on every click. putExtras copies it into the Intent, so
            // DiceActivity finds "isDuoren" = false in its intent extras.
            val bun=Bundle()
            bun.putBoolean("isDuoren",false)
            startActivity(Intent(context,DiceActivity::class.java).putExtras(bun))
        }

        view!!.findViewById<VerticalItemView>(R.id.seatmate).setOnClickListener {
            startActivity(Intent(context,SeatMateActivity::class.java))
        }

        view!!.findViewById<VerticalItemView>(R.id.ms).setOnClickListener {
            startActivity(Intent(context,MinesStartActivity::class.java))
        }

        // This StartActivity is imported from the intime package. TopFragment1 imports a different
        // StartActivity from zuolun, so the import alone decides which screen opens.
        view!!.findViewById<VerticalItemView>(R.id.intime).setOnClickListener {
            startActivity(Intent(context,StartActivity::class.java))
        }


    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment MidFragment1.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                MidFragment1().apply {
                    // The arguments are set before the fragment is attached, which is what lets
                    // onCreate read them back.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
