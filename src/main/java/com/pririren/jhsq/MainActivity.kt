/*
 * Hosts the home screen. On creation it asks for storage permissions and may start looping
 * background music. If a token is stored, it asks the server for the user's VIP status before
 * filling in the avatar, nickname and carousel. Three ViewPagers are each fed a one-fragment list
 * through TopFragmentAdapter, and side buttons open other screens. Server calls go through
 * HttpUtils with the stored token as a form field, and callbacks that change views wrap that work
 * in runOnUiThread. The music player lives in the shared MusiciPlayUtils.mediaPlayer, which the
 * lifecycle methods restart, pause and stop.
 */
package com.pririren.jhsq

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.adapter.ZHWAdapter
import com.pririren.jhsq.bean.UserBean
import com.pririren.jhsq.bean.ZHWBean
import com.pririren.jhsq.config.Config
import com.pririren.jhsq.config.HttpUtils
import com.pririren.jhsq.flash.FlashActivity
import com.pririren.jhsq.fragment.BotMidFragment
import com.pririren.jhsq.fragment.MidFragment1
import com.pririren.jhsq.fragment.TopFragment1
import com.pririren.jhsq.login.LoginActivity
import com.pririren.jhsq.punish.PunishActivity
import com.pririren.jhsq.punish.WussOutActivity
import com.pririren.jhsq.setting.SettingActivity
import com.pririren.jhsq.setting.VipActivity
import com.pririren.jhsq.utils.IsVipUtils
import com.pririren.jhsq.utils.MusiciPlayUtils
import com.pririren.jhsq.utils.SettingUtils
import com.wildma.pictureselector.PictureSelector

import kotlinx.android.synthetic.main.activity_main.*

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class MainActivity : AppCompatActivity() {
    /**
     * Each list backs one ViewPager through TopFragmentAdapter; onCreate adds one fragment to each
     * of topFragments, midFragments and botMidFragments.
     */
    var topFragments: MutableList<Fragment> = mutableListOf()
    var midFragments: MutableList<Fragment> = mutableListOf()
    var botMidFragments: MutableList<Fragment> = mutableListOf()
    var botFragments: MutableList<Fragment> = mutableListOf()
    /**
     * All three adapters share this one FragmentManager.
     */
    var fm: FragmentManager = supportFragmentManager
    lateinit var linearLayoutManager: LinearLayoutManager
    var currentIndex: Int = 0
    lateinit var zhwAdapter: ZHWAdapter//轮播图适配器

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // StatusBarUtil makes the status bar translucent with alpha 0, so the layout draws behind
        // it.
        StatusBarUtil.setTranslucent(this, 0)

        // The request does not block, so the rest of onCreate runs before the user answers;
        // request code 0 identifies this request.
        requestPermissions(
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ), 0
        )

        // play is expected to assign the shared mediaPlayer; the !! on the next line relies on
        // that.
        if (SettingUtils.homemusice()) {
            MusiciPlayUtils().play(this, R.raw.bg_music)
            MusiciPlayUtils.mediaPlayer!!.isLooping = true
        }

        IsVipUtils().getVip {
        }

        //获取登陆状态,
        if (Config.sharedPreferences.getString("token", "0") == "0") {
            //去登陆
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        } else {
            // The status reply controls what loads next. Status 1 loads avatar, carousel and
            // user-centre info, and 0 loads only avatar and carousel. A missing or unknown status
            // matches no branch, so nothing loads.
            HttpUtils().request(Config.HJSQ + "index.php/api/userApi/getUserVip", FormBody.Builder()
                .add("token", Config.sharedPreferences.getString("token", ""))
                .build()) {
                val result = JSON.parseObject(it)
                //-1该用户不存在的ttoken,去登陆
                //1 vip用户
                //0非vip用户
                if (result.getString("status") == "-1") {
                    //去登陆
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                } else if (result.getString("status") == "1") {
                    //设置头像，昵称
                    setUserInfo()
                    //获取首页轮播图
                    getHWList()
                    //获取用户信息：虚拟币，金币，点卷，次数
                    getUserInfo()
                } else if (result.getString("status") == "0") {
                    //设置头像，昵称
                    setUserInfo()
                    //获取首页轮播图
                    getHWList()
                }
            }
        }

        // With one fragment per pager there is only page 0, so the page-change callbacks have no
        // other page to report.
        topFragments.add(TopFragment1())
        midFragments.add(MidFragment1())
        botMidFragments.add(BotMidFragment())
        //设置viewpager滑动效果
        topSwiper.adapter = TopFragmentAdapter(this, topFragments, fm)
        //viewpager滑动事件
        topSwiper.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            //滑动状态改变时调用
            override fun onPageScrollStateChanged(state: Int) {

            }

            //这个方法会在屏幕滚动过程中不断被调用
            //position : 当前页面，及你点击滑动的页面
            //offset:当前页面偏移的百分比
            //offsetPx:当前页面偏移的像素位置
            override fun onPageScrolled(position: Int, offset: Float, offsetPx: Int) {
            }

            //当新的页面被选中时调用
            override fun onPageSelected(position: Int) {
            }
        })
        //定位在第一个fragment
        topSwiper.currentItem = 0
        //设置中间列表viewpager滑动效果
        midSwiper.adapter = TopFragmentAdapter(this, midFragments, fm)
        //设置精彩内容list
        botMidSwiper.adapter = TopFragmentAdapter(this, botMidFragments, fm)

        //绑定侧边切换事件
        setting.setOnClickListener {
            // None of the side buttons finish this activity, so Back returns to the home screen.
            startActivity(Intent(this, SettingActivity::class.java))
        }
        zxh.setOnClickListener {
            startActivity(Intent(this, PunishActivity::class.java))
        }
        hjrc.setOnClickListener {
            startActivity(Intent(this, WussOutActivity::class.java))
        }
        ks.setOnClickListener {
            startActivity(Intent(this, FlashActivity::class.java))
        }
        //前往vip
        tovip.setOnClickListener {
            startActivity(Intent(this, VipActivity::class.java))
        }
        //修改头像
        head.setOnClickListener {
            // Request code 21 must match the check in onActivityResult for the picked image to be
            // uploaded.
            PictureSelector.create(this, 21)
                .selectPicture(true, 200, 200, 1, 1)
        }
        // getFreeNum runs on every onCreate, including the branch that has just finished the
        // activity to go to login.
        getFreeNum()
    }

    //用上层viewpager对轮播图等下标点初始化
    private fun getDots(linearLayout: LinearLayout) {
        // Adds one dot per top fragment. The first is 30 by 10 pixels and the rest are 20 by 10,
        // all with a 10-pixel left margin; with the single top fragment that gives one 30 by 10
        // dot.
        for (i in 0..topFragments.size - 1) {
            val dot = View(this)
            dot.isEnabled = false
            if (i != 0) {
                val layoutParams = LinearLayout.LayoutParams(
                    20, 10
                )
                dot.setBackgroundResource(R.drawable.dot_group_select)
                layoutParams.leftMargin = 10
                linearLayout.addView(dot, layoutParams)
            } else {
                val layoutParams = LinearLayout.LayoutParams(
                    30, 10
                )
                dot.setBackgroundResource(R.drawable.dot_group_select)
                layoutParams.leftMargin = 10
                linearLayout.addView(dot, layoutParams)
            }
        }
    }

    private fun getHWList() {
        //请求首页轮播图
        HttpUtils().request(
            Config.HJSQ + "api/IndexApi/indexCarousel",
            FormBody.Builder().add("token", Config.sharedPreferences.getString("token", ""))
                .build()
        ) {
            // Gson maps the reply onto ZHWBean; the banner is then filled on the UI thread because
            // BannerUpdater changes views.
            val zhwBean = Gson().fromJson(it, ZHWBean::class.java)
            runOnUiThread(BannerUpdater(this, zhwBean))
        }
    }

    //viewpager适配器
    class TopFragmentAdapter(
        context: Context,
        var fragments: List<Fragment>,
        fm: FragmentManager
    ) : FragmentPagerAdapter(fm) {
        /**
         * FragmentPagerAdapter asks only for positions from 0 to getCount minus 1, so the list
         * index stays in range.
         */
        override fun getItem(position: Int): Fragment {
            return fragments.get(position)
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    override fun onResume() {
        super.onResume()
        Log.e("--resume", "")
        // onResume also runs right after onCreate, so music started there is prepared again here.
        // The null branch creates the player the first time; otherwise the existing shared player
        // is reset before play prepares it again.
        if (SettingUtils.homemusice()) {
            if (MusiciPlayUtils.mediaPlayer == null) {
                MusiciPlayUtils().play(this, R.raw.bg_music)
                MusiciPlayUtils.mediaPlayer!!.start()
            } else {
                MusiciPlayUtils.mediaPlayer!!.reset()//重置音乐播放器的状态到刚刚创建的状态
                MusiciPlayUtils().play(this, R.raw.bg_music)
                MusiciPlayUtils.mediaPlayer!!.start()
            }
            MusiciPlayUtils.mediaPlayer!!.isLooping = true
        }
    }

    override fun onStop() {
        super.onStop()
        if (SettingUtils.homemusice())
            // The !! assumes a player exists whenever the music setting is on; onResume, which
            // always runs before onStop, creates it in that case.
            MusiciPlayUtils.mediaPlayer!!.pause()//暂停
        Log.e("--stop", "")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is stopped only if it is playing; the instance stays in
        // MusiciPlayUtils.mediaPlayer, and the next onResume resets and reuses it.
        if (MusiciPlayUtils.mediaPlayer != null && MusiciPlayUtils.mediaPlayer!!.isPlaying) {
            MusiciPlayUtils.mediaPlayer!!.stop()//停止
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //图片选择结果回调，上传裁剪后的临时图片
        if (requestCode == 21 && data != null) {
            data.getStringExtra("image_Path")
            uploadHead(File(Environment.getExternalStorageDirectory(), "PictureSelector.temp.jpg"))
        }
    }

    private fun uploadHead(file: File) {
        // The token and the image go in one multipart form; the image part is sent as octet-stream
        // under the file name head.jpg.
        val type = MediaType.parse("application/octet-stream")
        val fileBody = RequestBody.create(type, file)
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("token", Config.sharedPreferences.getString("token", ""))
            .addFormDataPart("picture", "head.jpg", fileBody)
            .build()
        val request = Request.Builder()
            .url(Config.HJSQ + "Api/UserApi/uploadHeadPicture")
            .post(requestBody)
            .build()
        val okHttpClient = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()
        //在子线程中上传头像
        Thread {
            try {
                // execute blocks until the server replies, so it runs on its own thread. An
                // IOException, such as a timeout after 10 seconds, is only printed. The reply is
                // logged but not applied to the on-screen avatar.
                val response = okHttpClient.newCall(request).execute()
                Log.e("--", response.body()?.string().toString())
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }.start()
    }

    //设置头像，昵称
    fun setUserInfo() {
        // The cached user JSON is parsed inside runOnUiThread, so this method can be called from
        // the HTTP callback in onCreate.
        val userinfo = Config.sharedPreferences.getString("user", "")
        Log.e("--", userinfo.toString())
        runOnUiThread {
            if (userinfo != null) {
                val userbean = Gson().fromJson(userinfo, UserBean::class.java)

                // icon_toux shows while the image loads and stays if loading fails;
                // circleCropTransform crops the avatar to a circle.
                Glide.with(this).load(userbean.head_picture)
                    .apply(RequestOptions.circleCropTransform())
                    .error(R.mipmap.icon_toux).placeholder(R.mipmap.icon_toux).into(
                        head
                    )
                nickname.text = userbean.nickname
            }
        }
    }

    //免费次数
    private fun getFreeNum() {
        // On status 1, the data field is parsed as JSON and its DailyTimes is stored as the string
        // preference freenum. For example, data {"DailyTimes":3} stores "3". Any other status
        // shows the server's info text as a toast on the UI thread.
        HttpUtils().request(
            Config.HJSQ + "api/UserCenterApi/singleGameDailyTimes",
            FormBody.Builder().add("token", Config.sharedPreferences.getString("token", ""))
                .build()
        ) {
            Log.e("--", it)
            val result = JSON.parseObject(it)
            if (result.getString("status") == "1") {
                val data = JSON.parseObject(result.getString("data"))
                Config.editor.putString("freenum", data.getString("DailyTimes"))
                Config.editor.commit()
            } else {
                runOnUiThread {
                    Toast.makeText(this, result.getString("info"), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun getUserInfo() {
        HttpUtils().request(
            Config.HJSQ + "Api/UserApi/getUserCenterInfo",
            FormBody.Builder().add("token", Config.sharedPreferences.getString("token", ""))
                .build()
        ) {
            // The user-centre reply is only logged; nothing on screen or in preferences changes.
            Log.e("--", it)
        }
    }
}
