/*
 * String callback whose invoke ignores its argument and does nothing.
 */
package com.pririren.jhsq.dice

object OpenDiceCallback : (String) -> Unit {
    override fun invoke(valueStr: String) {

    }
}
