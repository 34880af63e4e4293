/*
 * Sends a text request to a UDP multicast group and passes back each datagram that arrives.
 * request starts a new thread that calls sendAndReceive, which sends the same packet retryCount
 * times and after each send collects replies until timeoutMillis has passed. Replies and the final
 * onFinished are posted from that thread to the same main-thread Handler, so onFinished runs after
 * every response of its request. Each request opens and closes its own socket; calls share only
 * the fixed settings from the constructor.
 */
package com.renvetro.everio_sync_v4.platform.multicast;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * UDPマルチキャストで要求を送り、応答を受け取るクライアント
 * 送受信は別スレッドで行い、コールバックはメインスレッドへ返す
 */
public class SimpleClient {
    private static final boolean D          = false;
    private static final String  TAG        = "EVERIO SimpleClient";

    public interface Callback {
        public void onResponse(String msg);
        public void onFinished();
    }

    private final InetAddress group;
    private final int port;
    private final int timeoutMillis;
    private final int rxSize;
    private final int ttl;
    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /*
     * コンストラクタ
     * @param addr: マルチキャストグループアドレス
     * @param port: 宛先ポート
     * @param timeoutMillis: 1回の送信ごとの応答待ち時間
     * @param rxSize: 受信サイズ
     * @param ttl: TTL
     * @param callback: コールバック
     * @Exception UnknownHostException
     */
    public SimpleClient(final String addr, final int port, final int timeoutMillis, final int rxSize, final int ttl,
                        final Callback callback) throws UnknownHostException {
        // The group address is resolved once here, so a bad address fails at construction with
        // UnknownHostException.
        this.group = InetAddress.getByName(addr);
        this.port = port;
        this.timeoutMillis = timeoutMillis;
        this.rxSize = rxSize;
        this.ttl = ttl;
        this.callback = callback;
    }

    /*
     * 要求送信 (retryCount回送信し、毎回timeoutMillisだけ応答を待つ)
     * @param msg: 送信文字列
     * @param retryCount: 送信回数
     * @param networkInterface: 送信するネットワークインタフェース
     */
    public void request(final String msg, final int retryCount, final NetworkInterface networkInterface) {
        // A new thread per call keeps the blocking socket work off the caller's thread; concurrent
        // calls each use their own socket.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 既定のインタフェースからは送らない
                if (networkInterface != null) {
                    // With a null interface nothing is sent, yet onFinished is still posted below.
                    sendAndReceive(msg, retryCount, networkInterface);
                }
                // Posted after sendAndReceive returns, whether it got replies, got none, or
                // stopped on an IOException.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinished();
                    }
                });
            }
        }).start();
    }

    private void sendAndReceive(final String msg, final int retryCount, final NetworkInterface networkInterface) {
        MulticastSocket socket = null;
        try {
            socket = new MulticastSocket();
            socket.setNetworkInterface(networkInterface);
            // TTL limits how many router hops the multicast packet may cross.
            socket.setTimeToLive(ttl);
            byte[] data = msg.getBytes(StandardCharsets.UTF_8);
            DatagramPacket packet = new DatagramPacket(data, data.length, group, port);

            // The packet is resent each round and replies to every round are reported, so the same
            // responder can appear once per round.
            for (int i = 0; i < retryCount; i++) {
                socket.send(packet);
                // Example: with timeoutMillis 1000 and a reply after 300 ms, the next receive
                // waits at most the remaining 700 ms, so each round lasts about timeoutMillis
                // however many replies arrive.
                long end = System.currentTimeMillis() + timeoutMillis;
                while (true) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    // The timeout is reset to the time left before every receive so the round's
                    // deadline holds; left is positive here, which matters because 0 would mean
                    // waiting forever.
                    socket.setSoTimeout((int) left);
                    // A fresh buffer per packet, since its data is decoded into a string per
                    // reply; a datagram longer than rxSize is cut to rxSize bytes.
                    DatagramPacket rx = new DatagramPacket(new byte[rxSize], rxSize);
                    try {
                        socket.receive(rx);
                    } catch (SocketTimeoutException e) {
                        // A timeout ends only this round; the loop goes on to the next send.
                        break;
                    }
                    // Only the received length is decoded, not the whole buffer.
                    final String res = new String(rx.getData(), 0, rx.getLength(), StandardCharsets.UTF_8);
                    if (D) Log.d(TAG, "response: " + res);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(res);
                        }
                    });
                }
            }
        } catch (IOException e) {
            // An IOException ends all remaining rounds; it is only logged, and the callback learns
            // of the end through onFinished alone.
            Log.w(TAG, "request: " + e.getMessage());
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
