/*
 * Application subclass that returns the running instance from me() and opens the private "em"
 * preferences file.
 */
package com.taltanix.daijia.consumer.ccyouyouclient.app;

import android.content.SharedPreferences;

/**
 * 清单中注册的应用
 */
public class App extends Application {

    public static App me() {
        return (App) getContext();
    }

    /**
     * 与 BaseActivity.getMyPreferences 相同的配置文件
     */
    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences("em", MODE_PRIVATE);
    }
}
