/*
 * Checks Api.findOne against a local HTTP server: one known order id gets a success body, any
 * other id an error body naming its query, and a stopped server a connection failure. Each answer
 * must arrive on the test's main thread; the helper prefixes extra text when a callback runs
 * elsewhere, which makes the equality checks fail.
 */
package com.taltanix.daijia.consumer.ccyouyouclient.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private HttpServer server;
    private String host;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // The query is the raw text after ?, so order 7 yields the success body with type 9
            // and order 8 yields the message "no orderId=8".
            byte[] body = (query.equals("orderId=7")
                    ? "{\"success\":true,\"data\":{\"type\":9}}"
                    : "{\"success\":false,\"message\":\"no " + query + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Ends with ? because findOne appends orderId= directly.
        host = "http://127.0.0.1:" + server.getAddress().getPort() + "/findOne?";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Asks for one order and waits on the main thread for the answer. */
    private static String findOne(String urlHost, long orderId) throws InterruptedException {
        // A one-slot array lets the anonymous callback store its result in a local.
        final String[] answer = {null};
        final Thread main = Thread.currentThread();
        Api.getInstance().findOne(urlHost, orderId, new Api.ApiCallbackJson1() {
            @Override
            public void doSuccess(JsonElement data) {
                answer[0] = onMain(main) + "data " + data;
            }

            @Override
            public void doError(String message) {
                answer[0] = onMain(main) + "error " + message;
            }

            @Override
            public void connErr() {
                answer[0] = onMain(main) + "connErr";
            }
        });
        // Waits at most 500 rounds of 10 ms, about five seconds; each round idles the main looper
        // so the handler's posted callback can run, and a null return means no callback arrived.
        for (int i = 0; answer[0] == null && i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }

    private static String onMain(Thread main) {
        return Thread.currentThread() == main ? "" : "off the main thread: ";
    }

    @Test
    public void findOneAnswersOnTheMainThread() throws Exception {
        assertEquals("data {\"type\":9}", findOne(host, 7));
        assertEquals("error no orderId=8", findOne(host, 8));
        // With the server stopped the connection is refused, which surfaces as an IOException and
        // so as connErr.
        server.stop(0);
        assertEquals("connErr", findOne(host, 7));
    }
}
