/*
 * Plays raw 16-bit mono PCM from input streams through an Android AudioTrack in streaming mode.
 * init picks 8 kHz or 16 kHz, builds the track and starts a dedicated handler thread. start moves
 * READY to PLAYING and calls play. Each stream passed to writeStream is then queued on that
 * thread, where write copies it into the track in 1024-byte chunks. An Info object keeps the
 * lifecycle state and byte counters behind its own lock, so any thread can poll getBufferedSize.
 * stop returns to READY, and release frees the track and thread and goes back to IDLE, after which
 * init can run again.
 */
package com.renvetro.everio_sync_v4.platform.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class LPCMPlayer {

    private static final String TAG = "EVERIO LPCMPlayer";

    private static final boolean D = false;

    //////////////////////////////////////////////////////////////////////////////////////////
    // Audio Format
    //

    // 16bit, 8kHz, mono
    private static final int FORMAT_16BIT_8K_MONO = 0x1;
    // 16bit, 16kHz, mono
    public static final int FORMAT_16BIT_16K_MONO = 0x2;

    //////////////////////////////////////////////////////////////////////////////////////////
    // for PCM audio Buffer
    //
    private static final int WRITE_BUFFER_SIZE = 1024;

    /**
     * PCM Audio buffer
     */
    private final byte[] buffer;
    /**
     * Lifecycle state and byte counters shared by the caller's thread and the handler thread;
     * every access goes through Info's synchronized methods.
     */
    private final Info info;

    private AudioTrack audioTrack;
    /**
     * Worker thread whose looper runs the queued write tasks one after another in post order, so a
     * stream is fully drained before the next queued one starts.
     */
    private HandlerThread thread;
    private Handler handler;

    //======================================================================================
    private class Info {
        /**
         * IDLE before init and after release, READY after init or stop, PLAYING between start and
         * stop; STOPPING is only held briefly inside stop.
         */
        static final int IDLE = 0;
        public static final int INIT = 1;
        static final int READY = 2;
        static final int PLAYING = 3;
        static final int STOPPING = 4;

        private int state;

        /**
         * Bytes announced by writeStream, taken from available() at queue time, against bytes the
         * AudioTrack accepted; their difference is what getBufferedSize reports.
         */
        private int totalWriteSize;
        private int totalPlayedSize;

        Info() {
            state = IDLE;
            totalWriteSize = 0;
            totalPlayedSize = 0;
        }

        public synchronized void setState(int state) {
            this.state = state;
        }

        public synchronized int getState() {
            return state;
        }

        synchronized void resetSize() {
            totalWriteSize = 0;
            totalPlayedSize = 0;
        }

        synchronized void addWriteSize(final int size) {
            totalWriteSize += size;
        }

        synchronized void addPlayedSize(final int size) {
            totalPlayedSize += size;
        }

        /**
         * Example: two streams queued with 2048 and 1024 available bytes and 1024 bytes written so
         * far gives 3072 - 1024 = 2048. Because available() is only an estimate of readable bytes,
         * the figure is approximate.
         */
        synchronized int getBufferedSize() {
            return totalWriteSize - totalPlayedSize;
        }
    }

    //======================================================================================
    public LPCMPlayer() {
        // Reused for every chunk; only write touches it, and write only runs on the handler
        // thread.
        buffer = new byte[WRITE_BUFFER_SIZE];
        info = new Info();

        audioTrack = null;
        thread = null;
        handler = null;

        info.setState(Info.IDLE);
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Initialize
    //
    public boolean init(final int type) {
        // init only runs from IDLE, so calling it twice without release returns false and leaves
        // the existing track and thread untouched.
        if (Info.IDLE != info.getState()) {
            return false;
        }
        info.setState(Info.IDLE);

        ///////////////////////////////////////////////////////////////////////////////////////
        // create AudioTrack instance
        //
        {
            int sampleRate = 0;
            int channelConfig = 0;
            int audioFormat = 0;
            boolean success = false;

            // An unknown type returns false before any track or thread is created, and the state
            // stays IDLE.
            switch (type) {
                case FORMAT_16BIT_8K_MONO:
                    sampleRate = 8000;
                    channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                    audioFormat = AudioFormat.ENCODING_PCM_16BIT;
                    success = true;
                    break;
                case FORMAT_16BIT_16K_MONO:
                    sampleRate = 16000;
                    channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                    audioFormat = AudioFormat.ENCODING_PCM_16BIT;
                    success = true;
                    break;
                default:
                    break;
            }
            if (!success) {
                return false;
            }

            // The track is sized to exactly the minimum buffer that AudioTrack reports for this
            // rate, channel mask and encoding.
            final int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            // API 29 and later use the Builder with media usage and music content type; older
            // levels use the stream-type constructor in createAudioTrack.
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                audioTrack = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                    .setAudioFormat(new AudioFormat.Builder().setEncoding(audioFormat).setSampleRate(sampleRate).setChannelMask(channelConfig).build())
                    .setBufferSizeInBytes(bufferSize)
                    .build();
            } else {
                audioTrack = createAudioTrack(audioFormat, sampleRate, channelConfig, bufferSize);
            }
        }

        // Any earlier thread is quit before a new one starts, and the handler is bound to the new
        // looper.
        if (null != thread) {
            thread.quit();
            thread = null;
        }
        thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());

        // READY means the track and thread exist; no sound plays until start is called.
        info.setState(Info.READY);
        return true;
    }

    private AudioTrack createAudioTrack(final int audioFormat, final int sampleRate, final int channelConfig, final int bufferSize) {
        return new AudioTrack(AudioManager.STREAM_MUSIC,
            sampleRate, channelConfig, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
    }

    /**
     * Returns at once. The stream is queued only when available() is above zero and the state is
     * PLAYING; if available() throws, the value stays -1 and the stream is ignored. Once queued,
     * write closes the stream at its end or on an I/O error.
     */
    public void writeStream(final InputStream in) {
        int available = -1;
        try {
            available = in.available();
        } catch (IOException e) {
        }

        if (0 < available && Info.PLAYING == info.getState()) {
            if (null != handler) {
                // Counted before posting, so getBufferedSize includes data that is queued but not
                // yet written.
                info.addWriteSize(available);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        write(in);
                    }
                });
            }
        }
    }

    public int getBufferedSize() {
        return info.getBufferedSize();
    }

    /**
     * Reads until end of stream, holding the handler thread the whole time. A read result of 0
     * simply loops again.
     */
    private void write(final InputStream in) {
        try {
            in.available();
            int size;
            while (true) {
                size = in.read(buffer, 0, WRITE_BUFFER_SIZE);
                if (0 < size) {
                    try {
                        // getAudioTrack returns null once the track is released or not
                        // initialized; the chunk is then dropped, but the stream is still read to
                        // its end.
                        final AudioTrack audio = getAudioTrack();
                        if (null != audio) {
                            // In streaming mode this write blocks until the chunk is handed to the
                            // track, and it returns the byte count or a negative error code.
                            int wroteSize = audio.write(buffer, 0, size);
                            // On either error code the chunk is not counted as played and the loop
                            // reads the next chunk.
                            if (AudioTrack.ERROR_INVALID_OPERATION == wroteSize) {
                                // drop this chunk and keep going
                                continue;
                            } else if (AudioTrack.ERROR_BAD_VALUE == wroteSize) {
                                // drop this chunk and keep going
                                continue;
                            }
                            info.addPlayedSize(wroteSize);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                } else if (0 == size) {
                    // nothing read, go on reading the next data
                } else if (-1 == size) {
                    // End of stream closes the stream and ends this task.
                    in.close();
                    break;
                }
            }
        } catch (IOException e) {
            // An I/O error while reading also closes the stream; a failure while closing is
            // ignored.
            try {
                in.close();
            } catch (IOException e1) {
            }
        }
    }

    /**
     * Only acts while PLAYING. The counters are reset so that getBufferedSize starts again from
     * zero for the next start.
     */
    public void stop() {
        if (Info.PLAYING == info.getState()) {
            info.setState(Info.STOPPING);
            final AudioTrack audio = getAudioTrack();
            if (null != audio) {
                audio.stop();
            }
            info.resetSize();

            info.setState(Info.READY);
        }
    }

    /**
     * Plays only from READY with an initialized track; otherwise it does nothing, and the state is
     * not changed.
     */
    public void start() {
        final AudioTrack audio = getAudioTrack();
        if (Info.READY == info.getState()) {
            if (null != audio) {
                info.setState(Info.PLAYING);
                audio.play();
            }
        }
    }

    /**
     * Stops playback first, then frees the track and quits the thread; HandlerThread.quit drops
     * any write tasks still queued. Setting IDLE lets init run again.
     */
    public synchronized void release() {
        stop();
        if (null != audioTrack) {
            audioTrack.release();
            audioTrack = null;
        }
        if (null != thread) {
            thread.quit();
            thread = null;
        }
        info.setState(Info.IDLE);
    }

    /**
     * Returns the track only when it exists and reports STATE_INITIALIZED; callers treat null as
     * no playback target.
     */
    private synchronized AudioTrack getAudioTrack() {
        if (null != audioTrack) {
            if (AudioTrack.STATE_INITIALIZED == audioTrack.getState()) {
                return audioTrack;
            }
        }

        return null;
    }
}
