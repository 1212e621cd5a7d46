/*
 * Refreshing uses recreate, which replaces the screen with a new instance.
 */
package com.taltanix.daijia.consumer.ccyouyouclient.view;

/**
 * 我的订单，界面内容不在本项目中
 */
public class MyOrderActivity extends BaseActivity {

    /**
     * 订单取消后重新加载
     */
    public void onRefresh() {
        recreate();
    }
}
