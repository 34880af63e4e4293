/*
 * Feeds camera JPEG frames to a SurfaceImageView and optional PCM audio to an LPCMPlayer, gated by
 * a small state machine held in State. Init moves IDLE to STARTING; with audio enabled and a
 * player present it stays STARTING until the first audio chunk arrives, otherwise it goes straight
 * to MJPEG_STARTED. While STARTING, frames are only queued, and once started each incoming frame
 * releases the oldest queued one to the view. stop clears the queue, stops audio and returns to
 * IDLE.
 */
package com.renvetro.everio_sync_v4.middle;

import com.renvetro.everio_sync_v4.platform.audio.LPCMPlayer;
import com.renvetro.everio_sync_v4.platform.widget.SurfaceImageView;

import java.io.InputStream;
import java.util.LinkedList;

public class MJpegViewer {
    private static final boolean D = false;
    private static final String TAG = "EVERIO MJpegViewer";

    public interface Callback {}

    /**
     * Frame queue cap; with a full queue the displayed frame trails the newest received one by 30
     * callbacks.
     */
    private static final int JPEG_BUFFERING_COUNT = 30;
    /**
     * Audio chunks are written only while the player holds at most this many buffered units; later
     * chunks are dropped.
     */
    private static final int AUDIO_BUFFERING_SIZE = 8192;

    private final SurfaceImageView view;
    private final LPCMPlayer audio;
    private final LinkedList<InputStream> jpegQueue;
    private final State state;

    /*コンストラクタ*/
    public MJpegViewer(final SurfaceImageView view, final LPCMPlayer audio) {
        this.view = view;
        this.audio = audio;
        this.jpegQueue = new LinkedList<InputStream>();
        this.state = new State();
    }

    /*
     * Viewerを初期化し、開始する
     * @return [Boolean]初期化処理の開始状態。true=実行
     */
    public boolean Init(final boolean use_audio) {
        // Calls made outside IDLE change nothing but still return true.
        if (State.IDLE == state.get()) {
            state.set(State.STARTING);

            jpegQueue.clear();

            if (use_audio) {
                if (audio != null) {
                    audio.start(); // 音声再生開始
                    // State is left at STARTING here so that audio_onUpdate promotes it on the
                    // first audio data, starting video and sound together.
                    return true;
                }
            }
            state.set(State.MJPEG_STARTED);
        }
        return true;
    }

    /*
     * Viewerを終了する
     */
    public void stop() {
        final int s = state.get();
        if ((State.STARTING == s) || (State.MJPEG_STARTED == s)) {
            state.set(State.STOPPING);
            jpegQueue.clear();
            if (this.audio != null) {
                this.audio.stop();
            }
            state.set(State.IDLE);
        }
    }

    /*
     * Audioデータ受信時のコールバックメソッド
     * @param stream Audioストリーム
     */
    public void audio_onUpdate(final InputStream stream) {
        if (this.audio != null) {
            final int s = state.get();
            // The first audio chunk after Init ends the STARTING phase, so jpeg_onUpdate begins
            // showing queued frames from then on.
            if (State.STARTING == s) {
                state.set(State.MJPEG_STARTED);
            } else if (State.MJPEG_STARTED != s) {
                return;
            }
            if (AUDIO_BUFFERING_SIZE >= this.audio.getBufferedSize()) {
                this.audio.writeStream(stream);
            }
        }
    }

    /*
     * JPEGデータ更新時のコールバックメソッド
     * @param stream JPEGストリーム
     */
    public void jpeg_onUpdate(final InputStream stream) {
        final int s = state.get();
        if (State.STARTING == s) {
            // 開始中はキューへの蓄積のみ行う
        } else if (State.MJPEG_STARTED == s) {
            // One frame out per frame in keeps the queue length steady; with a null view nothing
            // is polled, so the queue fills and new frames are dropped.
            if (this.jpegQueue.size() > 0) {
                if (view != null) {
                    this.view.setStream(this.jpegQueue.poll());
                }
            }
        } else {
            return;
        }
        // During STARTING this builds the backlog, e.g. 30 frames queued and the 31st discarded.
        if (this.jpegQueue.size() < JPEG_BUFFERING_COUNT) {
            this.jpegQueue.offer(stream);
        }
    }

    /**
     * get and set are synchronized so the callback threads and the caller of Init or stop see the
     * latest state value.
     */
    private class State {
        static final int IDLE           = 0x00;
        static final int STARTING       = 0x01;
        static final int MJPEG_STARTED  = 0x02;
        static final int STOPPING       = 0x03;

        private int state;

        /*
         * コンストラクタ
         */
        State() {
            super();
            state = IDLE;
        }

        public synchronized void set(final int s) {
            state = s;
        }

        public synchronized int get() {
            return state;
        }
    }
}
