package com.pririren.jhsq.finger

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * The play area. It holds one FingerBox per finger, in the order the fingers went down, each
 * placed by its margins; the activity finds a box by its index or by its pointId.
 */
class FingerBoxContainer : RelativeLayout {
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    }
}
