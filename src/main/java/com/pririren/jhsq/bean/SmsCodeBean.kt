/*
 * Status and info strings wrap data holding sms_code_len, itself kept as a string.
 */
package com.pririren.jhsq.bean

class SmsCodeBean {

    var status: String = ""
    var info: String = ""
    var data: Data = Data()

    class Data {

        var sms_code_len: String = ""
    }
}
