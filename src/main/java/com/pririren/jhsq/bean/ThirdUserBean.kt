/*
 * Wraps a UserBean with status and info strings; data starts as an empty UserBean.
 */
package com.pririren.jhsq.bean

class ThirdUserBean {

    var status: String = ""
    var info: String = ""
    var data: UserBean = UserBean()


}
