package com.taltanix.daijia.consumer.ccyouyouclient.view;

/**
 * 界面内容不在本项目中
 */
public class LoginActivity extends BaseActivity {
}
