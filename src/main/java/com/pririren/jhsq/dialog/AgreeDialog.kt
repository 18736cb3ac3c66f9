/*
 * Consent dialog that the back key cannot dismiss: it shows a fixed privacy notice whose two 《…》
 * titles are tappable links opening WebActivity with a title and a URL built from Config.HJSQ. The
 * caller supplies the cancel and agree actions through setCancelClick and setAgreeClick after
 * show(), since those views exist only once onCreate has set the layout. onStart centres the
 * window at full width each time it is shown.
 */
package com.pririren.jhsq.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pririren.jhsq.R
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.web.WebActivity

class AgreeDialog : Dialog {
    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.agree_dialog)
        setCancelable(false);

        val str = "感谢您信任并使用聚会神器APP。\n" +
                "1. 您在使用我们的产品或服务时，我们可能会收集和使用您的下列相关信息： 存储-用于缓存图片数据，上传头像时访问相册，但不会主动读取您的存储数据； 电话-用于获取IMEI、MAC地址等设备识别符以判断用户身份、保障您的账号安全；\n" +
                "2. 在使用我们的产品或服务时，您有权访问、更正、删除您的个人信息，您也可以更改您的授权范围，或注销账号。\n" +
                "3.\u00a0我们非常重视用户的隐私和个人信息保护。您在使用我们的产品和服务时所提供的个人信息将只用于本《隐私政策》中规定的用途。\n\n" +
                "欢迎您点击查看《用户协议》和《隐私政策》，当您点击“同意”即表示您已充分阅读、理解并接受《用户协议》和《隐私政策》的全部内容。"

        val spannableString = SpannableStringBuilder(str)

        // Worked offset: indexOf gives the position of 看, so +1 lands on 《 and the exclusive end
        // +7 covers six characters, 《用户协议》; the marker must stay in str, because a -1 result would
        // move the span to characters 0–6.
        setUserPolicy(
                spannableString,
                str.indexOf("看《") + 1,
                str.indexOf("看《") + 7,
                "user"
        )
        // indexOf finds the first 和《, which sits in the closing sentence, so that 《隐私政策》 becomes
        // the privacy link.
        setUserPolicy(
            spannableString,
            str.indexOf("和《") + 1,
            str.indexOf("和《") + 7,
            "private"
        )

        val tv = findViewById<TextView>(R.id.textView27)
        // LinkMovementMethod is what passes taps to the ClickableSpan; the transparent highlight
        // stops the pressed range from being painted.
        tv.movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.textView27).highlightColor = Color.TRANSPARENT
        findViewById<TextView>(R.id.textView27).text = spannableString

    }

    fun setCancelClick(onClickListener: View.OnClickListener){
        findViewById<TextView>(R.id.cancel).setOnClickListener(onClickListener)
    }
    fun setAgreeClick(onClickListener: View.OnClickListener){
        findViewById<TextView>(R.id.agree).setOnClickListener(onClickListener)
    }


    fun setUserPolicy(spannableString: SpannableStringBuilder, start: Int, end: Int, type: String) {
        val clickSpan = object : ClickableSpan() {
            // Not calling super keeps ClickableSpan from applying its link colour and underline,
            // so the blue comes only from the ForegroundColorSpan set below.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
            override fun onClick(widget: View) {
                // Any type other than user or private makes the tap do nothing.
                when (type) {
                    "user" -> {
                        context.startActivity(
                            Intent(context, WebActivity::class.java)
                                .putExtra("title", "用户协议")
                                .putExtra("url", Config.HJSQ + "api/AboutApi/about")
                        )
                    }
                    "private" -> {
                        context.startActivity(
                            Intent(context, WebActivity::class.java)
                                .putExtra("title", "隐私政策")
                                .putExtra("url", Config.HJSQ + "api/AboutApi/privacyProtocol")
                        )
                    }
                }
            }
        }

        spannableString.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#5e89ef")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

    }


    override fun onStart() {
        super.onStart()

        val window = window!!
        // Edits the current attributes and assigns them back so the window applies the centred,
        // full-width layout; height is left as it was.
        with(window.attributes) {
            window.attributes = this.apply {
                gravity = Gravity.CENTER//这里可以设置dialog显示的位置
                width = ViewGroup.LayoutParams.MATCH_PARENT//宽高可设置具体大小
            }
        }
        // The transparent background removes the default dialog frame so only the layout's own
        // shape shows.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
