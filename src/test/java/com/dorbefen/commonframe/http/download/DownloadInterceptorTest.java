/*
 * Serves 200,000 bytes from a local JDK HttpServer and fetches them through an OkHttp client that
 * has DownloadInterceptor added, recording what the listener is told. The test asserts that the
 * whole body arrives, that start is reported once, and that there is more than one progress value.
 * Those values must never decrease and must end at 100.
 */
package com.dorbefen.commonframe.http.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadInterceptorTest {

    @Test
    public void downloadReportsStartAndProgressToHundred() throws Exception {
        byte[] file = new byte[200_000];
        // Port 0 lets the system choose a free loopback port, which is read back when the URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/file", exchange -> {
            // A fixed length of file.length tells the client the full size before any bytes
            // arrive.
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
        });
        server.start();
        List<Integer> progress = new ArrayList<>();
        List<String> events = new ArrayList<>();
        // Only the start and progress callbacks record anything, since finish and fail are not
        // asserted.
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onStartDownload() {
                events.add("start");
            }

            @Override
            public void onProgress(int value) {
                progress.add(value);
            }

            @Override
            public void onFinishDownload(File f) {
            }

            @Override
            public void onFail(Throwable errorInfo) {
            }
        };
        try {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new DownloadInterceptor(listener)).build();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                // The body is read to its end and the response closed before any listener output
                // is checked.
                assertEquals(file.length, response.body().bytes().length);
            }
        } finally {
            // The server is stopped in finally so its port is released even when the request or an
            // assertion fails.
            server.stop(0);
        }
        assertEquals(1, events.size());
        assertTrue(progress.size() > 1);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // Each progress value must be at least the one before it.
        for (int i = 1; i < progress.size(); i++) assertTrue(progress.get(i) >= progress.get(i - 1));
    }
}
