/*
 * Returns a thumbnail bitmap for an image or video content URI, or null. On Android Q and later it
 * asks ContentResolver.loadThumbnail for a 512x384 size; on older versions it takes the row id
 * from the URI and calls the MediaStore video or image thumbnail method, chosen by the URI's MIME
 * type.
 */
package com.renvetro.everio_sync_v4.platform.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;

import java.io.IOException;

/**
 * コンテントURIの画像/動画のサムネイルを取得する
 */
public class MediaThumbnail {
    private static final boolean D = false;
    private static final String TAG = "EVERIO MediaThumbnail";

    // MediaStore の MINI_KIND と同じ大きさ
    private static final int WIDTH = 512;
    private static final int HEIGHT = 384;

    private final Context context;

    public MediaThumbnail(Context context) {
        this.context = context;
    }

    /*
     * サムネイル取得
     * @param uri: 画像/動画のコンテントURI
     * @return サムネイル (取得できない場合はnull)
     */
    public Bitmap get(Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        // loadThumbnail exists from API 29, so older devices take the MediaStore path below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                return resolver.loadThumbnail(uri, new Size(WIDTH, HEIGHT), null);
            } catch (IOException e) {
                if (D) Log.d(TAG, "loadThumbnail: " + e.getMessage());
                return null;
            }
        }

        long id;
        try {
            // parseId reads the last path segment as a number; a URI ending in something else
            // throws NumberFormatException and gives null.
            id = ContentUris.parseId(uri);
        } catch (NumberFormatException e) {
            return null;
        }
        String type = resolver.getType(uri);
        // Only a type starting with "video/" picks the video thumbnails; a null or any other type
        // falls through to images.
        if (type != null && type.startsWith("video/")) {
            return MediaStore.Video.Thumbnails.getThumbnail(resolver, id, MediaStore.Video.Thumbnails.MINI_KIND, null);
        }
        return MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
    }
}
