/*
 * Collects four text inputs and a prefilled date on one screen and forwards them to
 * WussConfirmActivity. Each of the four fields gets its own TextWatcher, and all four watchers
 * follow one rule. The confirm button gets the icon_but1 background and is enabled once the other
 * three fields are non-empty. It gets icon_but2 and is disabled when the watched field is emptied.
 * The date field is filled with today's date before its watcher is attached, and tapping confirm
 * splits that date text into year, month and day extras.
 */
package com.pririren.jhsq.punish

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R

import kotlinx.android.synthetic.main.activity_wuss_out.*

import java.util.Calendar

/**
 * Screen state lives only in the layout's views, reached through synthetic view properties; the
 * activity keeps no fields of its own.
 */
class WussOutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wuss_out)
        StatusBarUtil.setTranslucent(this, 0)
        actionbar.setBackClick(View.OnClickListener { finish() })
        finput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // afterTextChanged runs after onTextChanged for the same edit. So when this field
                // is cleared while the other three are filled, the enable done in onTextChanged is
                // undone here and the button ends disabled.
                if (s!!.isEmpty()) {
                    confirm.setBackgroundResource(R.mipmap.icon_but2)
                    confirm.isEnabled = false;
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only the other three fields are tested here; this field's own emptiness is left
                // to afterTextChanged. If this field is non-empty and some other field is empty,
                // neither branch runs and the button keeps whatever state it had.
                if (!TextUtils.isEmpty(yinput.text) && !TextUtils.isEmpty(numinput.text) && !TextUtils.isEmpty(timeinput.text)) {
                    confirm.setBackgroundResource(R.mipmap.icon_but1)
                    confirm.isEnabled = true
                }else if(TextUtils.isEmpty(finput.text)){
                    confirm.setBackgroundResource(R.mipmap.icon_but2)
                    confirm.isEnabled = false
                }
            }
        })
        // Same rule as the finput watcher, with yinput as the watched field.
        yinput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isEmpty()) {
                    confirm.setBackgroundResource(R.mipmap.icon_but2)
                    confirm.isEnabled = false;
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(finput.text) && !TextUtils.isEmpty(numinput.text) && !TextUtils.isEmpty(timeinput.text)) {
                    confirm.setBackgroundResource(R.mipmap.icon_but1)
                    confirm.isEnabled = true
                }else if(TextUtils.isEmpty(yinput.text)){
                    confirm.setBackgroundResource(R.mipmap.icon_but2)
                    confirm.isEnabled = false
                }
            }
        })
        // Same rule as the finput watcher, with numinput as the watched field.
        numinput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isEmpty()) {
                    confirm.setBackgroundResource(R.mipmap.icon_but2)
                    confirm.isEnabled = false;
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(yinput.text) && !TextUtils.isEmpty(finput.text) && !TextUtils.isEmpty(timeinput.text)) {
                    confirm.setBackgroundResource(R.mipmap.icon_but1)
                    confirm.isEnabled = true
                }else if(TextUtils.isEmpty(numinput.text)){
                    confirm.setBackgroundResource(R.mipmap.icon_but2)
                    confirm.isEnabled = false
                }
            }
        })

        // Calendar.MONTH counts from zero, so one is added: a zero-based value of 2 becomes "3"
        // before padding.
        var year = Calendar.getInstance().get(Calendar.YEAR).toString()
        var month = (Calendar.getInstance().get(Calendar.MONTH) + 1).toString()
        var day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()
        // Single-digit parts get a leading zero so the text always carries a two-digit month and
        // day. For example, month 3 becomes "03" and day 7 becomes "07", giving the form
        // yyyy年03月07日.
        if (month.length == 1) {
            month = "0" + (Calendar.getInstance().get(Calendar.MONTH) + 1).toString()
        }
        if (day.length == 1) {
            day = "0" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()
        }
        // The text is set before timeinput's own watcher is added, so this fill does not run that
        // watcher. The date then counts as filled whenever the other watchers check
        // timeinput.text.
        timeinput.setText(year + "年" + month + "月" + day + "日")
        // Same rule as the finput watcher, with timeinput as the watched field; erasing the date
        // disables confirm.
        timeinput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isEmpty()) {
                    confirm.setBackgroundResource(R.mipmap.icon_but2)
                    confirm.isEnabled = false;
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(yinput.text) && !TextUtils.isEmpty(finput.text) && !TextUtils.isEmpty(numinput.text)) {
                    confirm.setBackgroundResource(R.mipmap.icon_but1)
                    confirm.isEnabled = true
                }else if(TextUtils.isEmpty(timeinput.text)){
                    confirm.setBackgroundResource(R.mipmap.icon_but2)
                    confirm.isEnabled = false
                }
            }
        })

        // Each extra is the raw text of its field, sent untrimmed and unchecked.
        confirm.setOnClickListener(View.OnClickListener {
            // Each part of the date is cut out between its 年, 月 and 日 markers. A text of the form
            // yyyy年MM月dd日 yields the year, the month and the day as separate strings, with no
            // markers and any leading zero kept; a part whose marker is missing is left empty.
            startActivity(
                Intent(this@WussOutActivity, WussConfirmActivity::class.java)
                .putExtra("fname",finput.text.toString())
                .putExtra("yname",yinput.text.toString())
                .putExtra("num",numinput.text.toString())
                .putExtra("year",timeinput.text.toString().substringBefore("年", ""))
                .putExtra("month",timeinput.text.toString().substringAfter("年", "").substringBefore("月", ""))
                .putExtra("date",timeinput.text.toString().substringAfter("月", "").substringBefore("日", ""))

            )
        })
    }
}
