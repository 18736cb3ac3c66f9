package com.pririren.jhsq.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pririren.jhsq.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class BotFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment is built with the plain constructor instead of
        // newInstance, and both params then stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Pass false because the FragmentManager attaches the returned view to container itself.
        return inflater.inflate(R.layout.fragment_bot, container, false)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment BotFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                BotFragment().apply {
                    // Values go in the arguments Bundle so they survive the system re-creating the
                    // fragment through its no-arg constructor.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
