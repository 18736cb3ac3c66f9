package com.pririren.jhsq.bean

/**
 *  @explain: 客服对象
 */
class KeFuBean {
    /** 返回码 */
    var status: String = ""

    /** 返回信息 */
    var info: String = ""

    /** 返回数据 */
    var data = Data()

    /**
     * Every contact field defaults to an empty string, so an unset channel reads as empty rather
     * than null.
     */
    class Data {
        /** qq */
        var qq: String = ""

        /** qq 二号 */
        var qq_2: String = ""

        /** 电话 */
        var tel: String = ""

        /** 微信客服微信 */
        var weixin_kefu: String = ""

        /** 微信公众号名  */
        var weixin_mp_name: String = ""

        /** 客服微信号  */
        var weixin: String = ""

        /** 微信公众号二维码  */
        var weixin_mp: String = ""
    }
}
