/*
 * A dialog built from the progress_hud layout; the static show helper creates, fills and displays
 * it in one call.
 */
package com.taltanix.daijia.consumer.ccyouyouclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.taltanix.daijia.consumer.ccyouyouclient.R;

/**
 * 加载对话框：转圈和提示文字
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
                                   boolean cancelable, OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        dialog.setContentView(R.layout.progress_hud);
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // Shown before returning, so the caller holds a visible dialog it can dismiss later.
        dialog.show();
        return dialog;
    }
}
