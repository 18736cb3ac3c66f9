package com.pririren.jhsq.config;

import android.content.SharedPreferences;

/**
 * App-wide settings. Application sets the preferences and their one shared editor at start.
 * The servers are settings: the system properties jhsq.http (HTTP base, ending in "/") and
 * jhsq.ws (WebSocket URI) point them at another machine; by default they are this machine.
 * jhsq.wxapi (ending in "/") is WeChat's sign-in API, by default WeChat's own address.
 */
public class Config {
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;
    public static String HJSQ = System.getProperty("jhsq.http", "http://127.0.0.1:8080/");
    public static String HOST = System.getProperty("jhsq.ws", "ws://127.0.0.1:8081");
    public static String WXAPI = System.getProperty("jhsq.wxapi", "https://api.weixin.qq.com/");
    public static String wx_app_id = "YOUR_WX_APP_ID";
    public static String wx_app_secret = "YOUR_WX_APP_SECRET";

    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public static SharedPreferences.Editor getEditor() {
        return editor;
    }
}
