/*
 * Lets a VIP user rename the card titles shown in a three-column grid. data() fetches the list of
 * titles and replaces the adapter's contents. Tapping a card first checks VIP status, and only a
 * VIP gets the edit dialog. Its submit button sends the new title for that card's position through
 * edit(), which reloads the list once the server replies.
 */
package com.pririren.jhsq.shisan

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.PockerBean
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.dialog.EditPockerDialog
import com.pririren.jhsq.utils.IsVipUtils
import com.pririren.jhsq.widget.ActionBar
import okhttp3.FormBody

//编辑十三水牌
class EditActivity : AppCompatActivity() {

    lateinit var editAdapter: EditAdapter
    lateinit var editPockerDialog: EditPockerDialog
    lateinit var gridLayoutManager: GridLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)

        StatusBarUtil.setTranslucent(this, 0)
        findViewById<ActionBar>(R.id.actionbar).setBackClick {
            finish()
        }

        gridLayoutManager = GridLayoutManager(this, 3)

        editAdapter = EditAdapter(this)
        findViewById<RecyclerView>(R.id.pailist).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.pailist).adapter = editAdapter

        editAdapter.setEditItemClick(object : EditAdapter.ItemClick {
            override fun click(position: Int) {
                // The VIP check answers through a callback, so both outcomes switch to the UI
                // thread before they show the dialog or the toast.
                IsVipUtils().getVip { isVip ->
                    if (isVip) {
                        runOnUiThread {
                            // A new dialog is built on every tap and replaces the field, so the
                            // field points at the most recently opened dialog, which is the one
                            // the submit listener reads from and dismisses.
                            editPockerDialog = EditPockerDialog(this@EditActivity, R.style.dialog)
                            editPockerDialog.show()
                            editPockerDialog.submit(View.OnClickListener {
                                //提交
                                edit(position, editPockerDialog.getTitle())
                                editPockerDialog.dismiss()
                            })
                        }
                    } else {
                        runOnUiThread {
                            Toast.makeText(this@EditActivity, "未开通VIP", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        })

        data()
    }

    fun data() {
        var httpUtils = HttpUtils()
        var url = Config.HJSQ + "index.php/api/Jinling/getPoker"
        var body = FormBody.Builder()
                .add("token", Config.sharedPreferences.getString("token", ""))
                .build()
        httpUtils.request(url, body) {
            var pockerBean = Gson().fromJson(it, PockerBean::class.java)
            runOnUiThread {
                // Clearing before adding replaces the whole list, so a reload after an edit does
                // not append a second copy of the titles.
                editAdapter.clear()
                editAdapter.addData(pockerBean.data)
            }

        }
    }

    /**
     * 编辑
     * @param position 第几张牌
     * @param title 标题
     */
    fun edit(position: Int, title: String) {
        var httpUtils = HttpUtils()
        var url = Config.HJSQ + "index.php/api/Jinling/savePoker"
        var body = FormBody.Builder()
                .add("token", Config.sharedPreferences.getString("token", ""))
                .add("index", position.toString())
                .add("title", title)
                .build()
        httpUtils.request(url, body) {
            // Reloading after the save shows the titles as the server now stores them, instead of
            // changing the tapped cell locally.
            data()
        }
    }
}
