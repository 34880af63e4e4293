/*
 * Asks the system media scanner to index one saved file and hands the resulting content URI back
 * as a string on the main thread. The scan runs through MediaScannerConnection.scanFile, whose
 * completion listener is not tied to the main thread, so the result is reposted through a
 * main-looper Handler.
 */
package com.renvetro.everio_sync_v4.platform.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * MediaScannerConnection で保存したファイルをメディアに登録する
 */
public class MediaScanner {
    private static final boolean D = false;
    private static final String TAG = "EVERIO MediaScanner";

    public interface Callback {
        /*
         * スキャン完了
         * @param uri: 登録されたコンテントURI (失敗時はnull)
         */
        public void onCompleted(String uri);
    }

    private final Context context;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread created this
     * object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MediaScanner(Context context) {
        this.context = context;
    }

    /*
     * スキャン開始 (結果はメインスレッドでcallbackへ返す)
     * @param path: ファイルの絶対パス
     * @param type: MIMEタイプ
     * @param callback: コールバック
     */
    public void scan(final String path, final String type, final Callback callback) {
        // Single-element arrays pair the one path with its MIME type for scanFile.
        MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { type },
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String scannedPath, final Uri uri) {
                        if (D) Log.d(TAG, "onScanCompleted: " + scannedPath + " " + uri);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null uri, which scanFile reports when the file was not added,
                                // reaches the callback as null rather than as a string.
                                callback.onCompleted(uri != null ? uri.toString() : null);
                            }
                        });
                    }
                });
    }
}
