/*
 * Building a CrashHandler is enough to activate it, because the constructor installs it as the
 * JVM-wide default handler in place of any handler set before.
 */
package com.taltanix.daijia.consumer.ccyouyouclient.utils;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 未处理的异常：记录到日志和 crash.log，然后结束进程
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context mContext;

    public CrashHandler(Context context) {
        mContext = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String trace = Log.getStackTraceString(ex);
        LogUtil.e("CrashHandler", trace);
        // Opened in append mode, so traces from earlier crashes are kept; a failed write is only
        // logged and the process is killed anyway.
        try (FileWriter writer = new FileWriter(new File(mContext.getFilesDir(), "crash.log"), true)) {
            writer.write(trace);
        } catch (IOException e) {
            LogUtil.e("CrashHandler", e.toString());
        }
        Process.killProcess(Process.myPid());
    }
}
