/*
 * Stores itself in a static field during onCreate so getContext can return it; before onCreate
 * getContext returns null.
 */
package com.taltanix.daijia.consumer.ccyouyouclient.app;

import android.content.Context;

/**
 * 应用基类，保存正在运行的应用
 */
public class Application extends android.app.Application {
    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}
