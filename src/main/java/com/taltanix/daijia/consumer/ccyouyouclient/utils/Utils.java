/*
 * Reports the class name of whichever screen is on top of AppManager's stack; an empty stack makes
 * it throw.
 */
package com.taltanix.daijia.consumer.ccyouyouclient.utils;

import android.content.Context;

import com.taltanix.daijia.consumer.ccyouyouclient.adapter.AppManager;

public class Utils {

    /**
     * 当前界面的完整类名
     */
    public static String getCurrentActivityName(Context context) {
        return AppManager.getAppManager().currentActivity().getClass().getName();
    }
}
