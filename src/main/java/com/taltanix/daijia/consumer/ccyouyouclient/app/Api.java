/*
 * Fetches one order as JSON on a new background thread and hands the outcome back through a
 * main-looper handler, so each callback runs on the UI thread. The response's success flag selects
 * doSuccess with its data element or doError with its message text. An IOException from opening or
 * reading the stream selects connErr instead.
 */
package com.taltanix.daijia.consumer.ccyouyouclient.app;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

/**
 * 访问订单服务器，在子线程请求，在主线程回调
 */
public class Api {
    private static final Api instance = new Api();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ApiCallbackJson1 {
        void doSuccess(JsonElement data);

        void doError(String message);

        void connErr();
    }

    public static Api getInstance() {
        return instance;
    }

    public void findOne(final String urlHost, final long orderId, final ApiCallbackJson1 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Reader reader = new InputStreamReader(new URL(urlHost + "orderId=" + orderId).openStream(), "UTF-8")) {
                    final JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (json.get("success").getAsBoolean()) {
                                callback.doSuccess(json.get("data"));
                            } else {
                                callback.doError(json.get("message").getAsString());
                            }
                        }
                    });
                } catch (IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.connErr();
                        }
                    });
                }
            }
        }).start();
    }
}
