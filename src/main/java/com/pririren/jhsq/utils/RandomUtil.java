/*
 * Declares one instance method, getNum, with no parameters, no result and an empty body.
 */
package com.pririren.jhsq.utils;

public class RandomUtil {

    public void getNum() {
    }

}
