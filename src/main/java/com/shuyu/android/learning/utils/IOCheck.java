/*
 * Probes the inner server with a plain TCP connect on a new thread. It stores the result in the
 * RetrofitClient singleton, so later getSYService calls pick that base URL, and then hands the
 * result to the callback on the main thread.
 */
package com.shuyu.android.learning.utils;

import android.os.Handler;
import android.os.Looper;

import com.shuyu.android.learning.api.RetrofitClient;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Finds out, off the main thread, whether the inner server answers, records it in RetrofitClient
 * and reports it on the main thread.
 */
public class IOCheck {

    public interface IOCallback {
        void onCallback(boolean isInner);
    }

    public static void check(final IOCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean inner;
                // Try-with-resources closes the probe socket. Any exception, including a malformed
                // URL, counts as "inner does not answer".
                try (Socket socket = new Socket()) {
                    URL url = new URL(RetrofitClient.getInnerUrl());
                    // getPort is -1 when the URL names no port, so the scheme's default port is
                    // used. The connect gives up after 1000 ms.
                    socket.connect(new InetSocketAddress(url.getHost(), url.getPort() < 0 ? url.getDefaultPort() : url.getPort()), 1000);
                    inner = true;
                } catch (Exception e) {
                    inner = false;
                }
                final boolean isInner = inner;
                // The choice is stored before the callback is posted, so the callback's services
                // already use the right base URL.
                RetrofitClient.getInstance().setInner(isInner);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCallback(isInner);
                    }
                });
            }
        }).start();
    }
}
