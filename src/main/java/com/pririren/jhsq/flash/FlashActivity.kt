/*
 * Shows a four-column grid of games, first from a built-in JSON list and then from the list the
 * server returns, and opens StartActivity with the chosen game. onCreate wires the grid and its
 * click listener, fills it from the built-in list, and posts a request carrying the stored token.
 * The reply is parsed into flashGameBean, stored in game_list on the UI thread and passed through
 * MHandler, which swaps the adapter contents. The two separate buttons read game_list, so before
 * the reply they open nothing.
 */
package com.pririren.jhsq.flash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.bean.FlashGameBean
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.widget.ActionBar
import com.pririren.jhsq.widget.VerticalItemView

import okhttp3.FormBody

class FlashActivity : AppCompatActivity() {
    lateinit var adapter: FlashGameAdapter
    // Built-in game list shown until the server list arrives
    var games = "[{\"game_config_id\":\"1\",\"game_name\":\"左轮手枪\",\"game_icon\":\"http:\\/\\/cdn.example\\/Uploads\\/Picture\\/UID\\/20210331_151527_16171749277427_1250.jpg\",\"game_identification\":\"Revolver\",\"game_daily_times\":\"5\",\"sort\":\"1\",\"game_times_is_out\":0},{\"game_config_id\":\"2\",\"game_name\":\"轮盘模式\",\"game_icon\":\"http:\\/\\/cdn.example\\/Uploads\\/Picture\\/UID\\/20210331_153003_16171758036428_3017.jpg\",\"game_identification\":\"Turntable\",\"game_daily_times\":\"10\",\"sort\":\"2\",\"game_times_is_out\":0},{\"game_config_id\":\"6\",\"game_name\":\"一触即发\",\"game_icon\":\"http:\\/\\/cdn.example\\/Uploads\\/Picture\\/UID\\/20210331_154309_16171765893458_6944.jpg\",\"game_identification\":\"TriggeredMoment\",\"game_daily_times\":\"10\",\"sort\":\"3\",\"game_times_is_out\":0},{\"game_config_id\":\"7\",\"game_name\":\"鳄鱼拔牙\",\"game_icon\":\"http:\\/\\/cdn.example\\/Uploads\\/Picture\\/UID\\/20210331_154350_16171766303681_8961.jpg\",\"game_identification\":\"CrocodileTooth\",\"game_daily_times\":\"5\",\"sort\":\"4\",\"game_times_is_out\":0},{\"game_config_id\":\"8\",\"game_name\":\"金陵十三钗\",\"game_icon\":\"http:\\/\\/cdn.example\\/Uploads\\/Picture\\/UID\\/20210331_154442_16171766820041_5516.jpg\",\"game_identification\":\"Jinling\",\"game_daily_times\":\"10\",\"sort\":\"5\",\"game_times_is_out\":0},{\"game_config_id\":\"9\",\"game_name\":\"拆弹专家\",\"game_icon\":\"http:\\/\\/cdn.example\\/Uploads\\/Picture\\/UID\\/20210331_154536_16171767368712_1068.jpg\",\"game_identification\":\"BombExpert\",\"game_daily_times\":\"1\",\"sort\":\"6\",\"game_times_is_out\":0},{\"game_config_id\":\"10\",\"game_name\":\"骰子模式\",\"game_icon\":\"http:\\/\\/cdn.example\\/Uploads\\/Picture\\/UID\\/20210331_154615_16171767755614_6104.jpg\",\"game_identification\":\"DiceMode\",\"game_daily_times\":\"2\",\"sort\":\"7\",\"game_times_is_out\":0},{\"game_config_id\":\"11\",\"game_name\":\"扫雷游戏\",\"game_icon\":\"http:\\/\\/cdn.example\\/Uploads\\/Picture\\/UID\\/20210703_120816_16252852961809_2807.jpg\",\"game_identification\":\"Minesweeper\",\"game_daily_times\":\"3\",\"sort\":\"8\",\"game_times_is_out\":0}]"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flash2)

        StatusBarUtil.setTranslucent(this, 0)

        findViewById<ActionBar>(R.id.actionbar).setBackClick {
            finish()
        }

        // Four columns per row: the eight built-in games become six tiles, one row of four and a
        // second row of two.
        val manager = GridLayoutManager(this, 4)
        adapter = FlashGameAdapter(this)
        findViewById<RecyclerView>(R.id.gamelist).layoutManager = manager
        findViewById<RecyclerView>(R.id.gamelist).adapter = adapter
        // The adapter keeps this listener in a lateinit field, so it is set before any tile can be
        // tapped.
        adapter.itemclick {
            Log.e("--", JSON.toJSONString(it))
            // A value of 1 blocks the game and shows a toast; any other value opens StartActivity
            // with the tapped game under the key bean.
            if (it.game_times_is_out.toInt() == 1) {
                runOnUiThread {
                    Toast.makeText(this, "今日免费次数已用完", Toast.LENGTH_SHORT).show()
                }
            } else {
                startActivity(Intent(this, StartActivity::class.java).putExtra("bean", it))
            }
        }

        // fastjson turns the built-in string into Game objects; the adapter hides the last two of
        // them.
        var list = JSON.parseArray(games, FlashGameBean.Data.Game::class.java)
        adapter.add(list)

        // Opens the second-to-last server entry. Until the reply fills game_list (and
        // flashGameBean), nothing opens.
        findViewById<VerticalItemView>(R.id.gz).setOnClickListener {
            // game_list is assigned in the same UI-thread step that follows the parse into
            // flashGameBean, so passing this check also means flashGameBean is initialized; with 8
            // entries the game at index 6 is opened.
            if (game_list.size < 2) return@setOnClickListener
            Log.e(
                "--",
                flashGameBean.data.getList()[flashGameBean.data.getList().size - 1].game_identification + " "
            )
            startActivity(
                Intent(
                    this,
                    StartActivity::class.java
                ).putExtra("bean", flashGameBean.data.getList()[flashGameBean.data.getList().size - 2])
            )
        }
        findViewById<VerticalItemView>(R.id.saolei).setOnClickListener {
            // Opens the first entry whose identification is Minesweeper; with no match or an empty
            // list nothing happens.
            for (i in 0 until game_list.size) {
                if (game_list[i].game_identification.equals("Minesweeper")) {
                    startActivity(Intent(this, StartActivity::class.java).putExtra("bean", game_list[i]))
                    break
                }
            }
        }

        // Created on the main thread, so the no-argument Handler delivers its messages through
        // that thread's Looper.
        mHandler = MHandler(adapter)
        var token = Config.sharedPreferences.getString("token", "")
        // The token is posted as a form field to the game-list endpoint; the lambda receives the
        // raw JSON reply.
        HttpUtils().request(Config.HJSQ + "api/GameConfig/gameList", FormBody.Builder()
            .add("token", token!!)
            .build()) { json ->
            flashGameBean = Gson().fromJson(json, FlashGameBean::class.java)
            runOnUiThread {
                this.game_list =  flashGameBean.data.getList() as ArrayList<FlashGameBean.Data.Game>
                // MHandler acts only on what 0; obj carries the same list now in game_list, so the
                // grid and the buttons use one data set.
                var msg = Message.obtain()
                msg.what = 0;
                msg.obj = flashGameBean.data.getList();
                mHandler.sendMessage(msg)

                Log.e("--", game_list.lastOrNull()?.game_name ?: "")
            }
        }
    }

    lateinit var mHandler: MHandler

    /**
     * Replaces the grid contents: clear empties the adapter, then add inserts the new list from
     * position 0.
     */
    class MHandler(var adapter: FlashGameAdapter) : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                adapter.clear()
                var ll = msg.obj as List<FlashGameBean.Data.Game>
                adapter.add(ll)
            }
        }
    }

    /**
     * Starts empty and is filled only from the server reply; the built-in list never goes here.
     */
    var game_list = ArrayList<FlashGameBean.Data.Game>()
    /**
     * Reading this before the reply is parsed throws, which is why the button handler checks
     * game_list first.
     */
    lateinit var flashGameBean :FlashGameBean
}
