/*
 * Builds and refreshes a database index of the media on a connected camera for one mode and
 * format, using a state machine that advances on asynchronous CameraConnection callbacks. start or
 * restart records the mode, and actionStart resolves the camera and format ids in the Database and
 * asks the camera for its media total. onMediaTotal compares that total and last date with what is
 * stored. It then either replays the stored ids or requests media info one index at a time from
 * the highest index downward, fetching a thumbnail for each entry that has none. stop and restart
 * only change the shared State; the next callback reads it and either ends in IDLE or reruns
 * actionStart. Progress, completion and database failures go to Callback.
 */
package com.renvetro.everio_sync_v4.middle;

import com.renvetro.everio_sync_v4.CameraConnection;
import com.renvetro.everio_sync_v4.CameraConnectionInterface;
import com.renvetro.everio_sync_v4.DownloadStatusInfo;
import com.renvetro.everio_sync_v4.middle.webapi.GetMediaInfoResponse;
import com.renvetro.everio_sync_v4.middle.webapi.GetMediaTotalResponse;
import com.renvetro.everio_sync_v4.middle.webapi.MediaList;
import com.renvetro.everio_sync_v4.middle.webapi.ResponseCommon;
import com.renvetro.everio_sync_v4.middle.webapi.ResponseHello;
import com.renvetro.everio_sync_v4.middle.webapi.ResponseStatus;
import com.renvetro.everio_sync_v4.platform.data.DataBundle;
import com.renvetro.everio_sync_v4.platform.database.Database;
import com.renvetro.everio_sync_v4.platform.database.MediaData;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Of the CameraConnectionInterface methods, only onMediaTotal, onGetThumbnail and onGetMediaInfo
 * act; the others are empty, so events other than total, media info and thumbnail replies never
 * change the index state.
 */
public class MediaIndex implements CameraConnectionInterface {
    private static final boolean D = false;
    private static final String TAG                     = "EVERIO MediaIndex";

    /**
     * onIndexProgress gets the database media info id, the camera's total count (or -1 when no
     * total is held) and the running progressCount. onIndexErrorDB covers both IOExceptions and a
     * camera or format id that could not be resolved.
     */
    public interface Callback {
        public void onIndexFinished();
        public void onIndexProgress(final int mediaInfoId, final int totalCount, final int progressCount);
        public void onIndexErrorDB();
    }

    /**
     * Transitions: start or restart moves IDLE to UPDATE_CAMERA, and a resolved format id moves it
     * to UPDATE_MEDIA. stop maps UPDATE_CAMERA and UPDATE_MEDIA to STOP, and RESTART to
     * RESTART_STOP. restart maps every busy state to RESTART. STOP and RESTART_STOP fall back to
     * IDLE at the next callback, while RESTART reruns actionStart.
     */
    private class State {
        public static final int INIT        = 0x00;
        static final int IDLE                               = 0x01;
        static final int UPDATE_CAMERA                      = 0x02;
        static final int UPDATE_MEDIA                       = 0x03;
        static final int STOP                               = 0x05;
        static final int RESTART                            = 0x06;
        static final int RESTART_STOP                       = 0x07;

        /**
         * The constructor replaces INIT with IDLE at once, so start and restart, which ignore
         * INIT, are usable right after construction.
         */
        private int state = INIT;

        public synchronized void set(final int s) {
            state = s;
        }

        public synchronized int get() {
            return state;
        }
    }

    /**
     * Snapshot of the camera's name and video formats, taken only by start; restart from IDLE
     * reuses whatever the last start stored.
     */
    private class CameraInfo {
        private String name = null;
        private String[] formats = null;

        CameraInfo() {
            super();
        }

        /**
         * The name is always the same fixed string, so every run maps to one camera row. The
         * format list is copied element by element from CameraConnection's hello info, which must
         * already be available when start runs.
         */
        public synchronized void set() {
            name = "Anonymouse";
            String format1 = CameraConnection.INSTANCE.getHelloInfo().getData().getIndexVideoFormat().get(0);
            formats = new String[CameraConnection.INSTANCE.getHelloInfo().getData().getIndexVideoFormat().size()];
            for (int cnt = 0; cnt < formats.length; cnt++) {
                formats[cnt] = CameraConnection.INSTANCE.getHelloInfo().getData().getIndexVideoFormat().get(cnt);
            }
        }

        public synchronized String getName() {
            return (name != null)? name : null;
        }

        /**
         * Returns a fresh copy, so updateFormat can iterate without holding this lock; returns
         * null if set has never run, and keeps null elements in place.
         */
        synchronized String[] getFormats() {
            String[] res = null;
            if (formats != null) {
                final int len = formats.length;
                res = new String[len];
                for (int cnt = 0; cnt < len; cnt++) {
                    if (formats[cnt] != null) {
                        res[cnt] = formats[cnt];
                    } else {
                        res[cnt] = null;
                    }
                }
            }
            return res;
        }
    }

    /**
     * Per-run parameters: mode and format from start or restart, the format id resolved by
     * actionStart, and the total and last date reported by the camera. A total of -1 with a null
     * date means no total is held, which is what clearTotalInfo restores.
     */
    private class CameraParams {
        private String mode = null;
        private String format = null;
        private String dateTime = null;
        private int formatId = -1;
        private int total = -1;

        CameraParams() {
            super();
        }

        synchronized void setMode(final String m, final String f) {
            if (m != null) {
                mode = m;
            } else {
                mode = null;
            }
            if (f != null) {
                format = f;
            } else {
                format = null;
            }
        }
        synchronized void setFormatId(final int id) {
            formatId = id;
        }
        synchronized void setTotal(final int c, final String dt) {
            total = c;
            if (dt != null) {
                dateTime = dt;
            } else {
                dateTime = null;
            }
        }

        public synchronized String getMode() {
            return (mode != null)? mode : null;
        }
        public synchronized String getFormat() {
            return (format != null)? format : null;
        }

        synchronized int getTotalCount() {
            return total;
        }
        synchronized String getTotalDateTime() {
            return (dateTime != null)? dateTime : null;
        }
        synchronized int getFormatId() {
            return formatId;
        }

        synchronized void clearTotalInfo() {
            dateTime = null;
            total = -1;
        }
    }

    private final State state = new State();
    private final CameraInfo cameraInfo = new CameraInfo();
    private final CameraParams cameraParams = new CameraParams();
    private final Database database;
    private final Callback callback;

    /**
     * Counts onIndexProgress reports in the current run; reset only when a total arrives in
     * UPDATE_MEDIA, so replayed and fetched entries share one sequence.
     */
    private int progressCount;

    /*
     * コンストラクタ
     * @param database: Databaseクラス
     */
    public MediaIndex(final Database database, final Callback callback) {
        // database and callback may be null; most paths check them before use.
        super();
        this.database = database;
        this.callback = callback;
        progressCount = 0;
        state.set(State.IDLE);
    }

    /*
     * インデックス取得開始
     * @param mode: StillImageIndex or VideoIndex or VideoIndexMP4 or VideoIndexIframe
     * @param format: Format
     * @return true=OK false=NG
     */
    public boolean start(final String mode, final String fmt) {
        boolean ret = true;
        final int s = state.get();
        if (State.IDLE == s || State.STOP == s) {
            state.set(State.UPDATE_CAMERA);
            cameraInfo.set();
            cameraParams.setMode(mode, fmt);
            actionStart();
        } else {
            ret = false;
        }
        return ret;
    }

    /*
     * インデックス取得停止
     */
    public void stop() {
        final int s = state.get();
        if (State.UPDATE_CAMERA == s) {
            state.set(State.STOP);
        } else if (State.UPDATE_MEDIA == s) {
            state.set(State.STOP);
        } else if (State.RESTART == s) {
            state.set(State.RESTART_STOP);
        }
    }

    /*
     * インデックス取得再開
     * @param mode: StillImageIndex or VideoIndex or VideoIndexMP4 or VideoIndexIframe
     * @param format: Format
     */
    public void restart(final String mode, final String fmt) {
        final int s = state.get();
        if (State.IDLE == s) {
            state.set(State.UPDATE_CAMERA);
            cameraParams.setMode(mode, fmt);
            actionStart();
        } else if (State.UPDATE_CAMERA == s) {
            state.set(State.RESTART);
            cameraParams.setMode(mode, fmt);
        } else if (State.UPDATE_MEDIA == s) {
            state.set(State.RESTART);
            cameraParams.setMode(mode, fmt);
        } else if (State.STOP == s) {
            state.set(State.RESTART);
            cameraParams.setMode(mode, fmt);
        } else if (State.RESTART_STOP == s) {
            state.set(State.RESTART);
            cameraParams.setMode(mode, fmt);
        }
    }

    /*
     * 処理開始アクション
     */
    private void actionStart() {
        int id = -1;
        try {
            // The state may already have been changed to RESTART or STOP by another caller; then
            // no database work is done and id stays -1.
            if (State.UPDATE_CAMERA == state.get()) {
                id = updateDBCameraName();
                if (id > 0) {
                    // Format rows are created only for a valid camera id, but the lookup below
                    // still runs with whatever id was returned.
                    updateFormat(id);
                }
                String formatName = null;
                final String mode = cameraParams.getMode();
                if ("StillImageIndex".equals(mode)) {
                    formatName = "StillImageIndex";
                } else if ("VideoIndex".equals(mode)) {
                    formatName = "VideoIndex" + cameraParams.getFormat();
                } else if ("VideoIndexIframe".equals(mode)) {
                    formatName = "VideoIndexIframe" + cameraParams.getFormat();
                } else if ("VideoIndexMP4".equals(mode)) {
                    formatName = "VideoIndexMP4" + cameraParams.getFormat();
                }
                if ((database != null) && (formatName != null)) {
                    id = database.getFormatId(id, formatName);
                    cameraParams.setFormatId(id);
                } else {
                    id = -1;
                }
            } else {
                id = -1;
            }
        } catch (IOException e) {
            state.set(State.IDLE);
            if (callback != null) {
                callback.onIndexErrorDB();
            }
        }

        // The state is read again so that a stop or restart arriving during the database work
        // takes effect before the camera is asked for its total.
        final int s = state.get();
        if (State.UPDATE_CAMERA == s) {
            if ((id > 0)) {
                state.set(State.UPDATE_MEDIA);
                CameraConnection.INSTANCE.getMediaTotal();
            } else {
                state.set(State.IDLE);
                if (callback != null) {
                    callback.onIndexErrorDB();
                }
            }
        } else if (State.RESTART == s) {
            // Total info is cleared before rerunning so that counts from the abandoned run are not
            // reported with the new mode.
            cameraParams.clearTotalInfo();
            state.set(State.UPDATE_CAMERA);
            actionStart();
        } else if (State.STOP == s) {
            state.set(State.IDLE);
        } else if (State.RESTART_STOP == s) {
            state.set(State.IDLE);
        }
    }

    @Override
    public void onMediaTotal(final RESULT result, final GetMediaTotalResponse info) {
        int total = 0;
        String dt = null;
        if (RESULT.SUCCESS != result) {
            state.set(State.IDLE);
            actionGetTotalError();
        } else {
            if (info != null) {
                total = info.getData().getTotalCount();
                dt = info.getData().getLastDate();
                actionGetTotal(total, dt);
            }
        }
    }

    @Override
    public void onGetThumbnail(final RESULT result, final int indexNum, final byte[] binData) {
        int mediaInfoId = -1;
        if (RESULT.SUCCESS != result) {
            try {
                mediaInfoId = database.getMediaInfoId(cameraParams.getFormatId(), indexNum);
                actionGetThumbnailError(mediaInfoId);
            } catch (IOException e) {
                state.set(State.IDLE);
                if (callback != null) {
                    callback.onIndexErrorDB();
                }
            }
        } else if (binData != null) {
            try {
                mediaInfoId = database.getMediaInfoId(cameraParams.getFormatId(), indexNum);
                actionGetThumbnail(mediaInfoId, binData);
            } catch (IOException e) {
                state.set(State.IDLE);
                if (callback != null) {
                    callback.onIndexErrorDB();
                }
            }
        }
    }

    @Override
    public void onGetMediaInfo(final RESULT result, final GetMediaInfoResponse info) {
        if (RESULT.SUCCESS != result) {
            state.set(State.IDLE);
            if (callback != null) {
                callback.onIndexFinished();
            }
            actionGetInfoError();
        } else {
            actionGetInfo(info.getData().getMediaList());
        }
    }

    @Override
    public void onReceiveAudio(RESULT result, byte[] data) {}

    @Override
    public void onReceiveJpeg(RESULT result, byte[] data) {}

    @Override
    public void onConnectCamera(RESULT result, ResponseHello info) {}

    @Override
    public void onDiscoverResult(RESULT result, ArrayList<DataBundle> proResult) {}

    @Override
    public void onCameraStatus(RESULT result, ResponseStatus status) {}

    @Override
    public void onDownloadInfo(RESULT result, DownloadStatusInfo downloadStatusInfo) {}

    @Override
    public void onMarkerStatus(RESULT result, String cmdSuccess) {}

    @Override
    public void onDisconnectCamera(RESULT result) {}

    @Override
    public void onSetCamCtrlLocationResult(RESULT result) {}

    @Override
    public void onSetCamMode(RESULT result, String mode) {}

    @Override
    public void onStartedMonitor(RESULT mRet, ResponseCommon info) {}

    @Override
    public void onStopMonitor(RESULT mRet) {}

    /*
     * 総件数取得結果
     * @param totalCount: 総件数
     */
    private void actionGetTotal(final int totalCount, final String LastDate) {
        final int s = state.get();
        if (State.UPDATE_MEDIA == s) {
            progressCount = 0;
            try {
                updateMediaTotal(totalCount, LastDate);
            } catch (IOException e) {
                state.set(State.IDLE);
                if (callback != null) {
                    callback.onIndexErrorDB();
                }
            }
        } else if (State.RESTART == s) {
            cameraParams.clearTotalInfo();
            state.set(State.UPDATE_CAMERA);
            actionStart();
        } else if (State.STOP == s) {
            state.set(State.IDLE);
        } else if (State.RESTART_STOP == s) {
            state.set(State.IDLE);
        }
    }

    /*
     * 動画/静止画INFO取得結果
     * @param proResult: 動画/静止画INFO
     */
    private void actionGetInfo(ArrayList<MediaList> proResult) {
        int indexNum = -1;
        int duration = -1;
        String dateTime = null;
        if (proResult != null
                && proResult.get(0) != null) {
            indexNum = proResult.get(0).getIndexNum();
            duration = proResult.get(0).getDuration();
            dateTime = proResult.get(0).getDateTime();
        }
        final int s = state.get();
        if (State.UPDATE_MEDIA == s) {
            if (indexNum > 0 && database != null) {
                int id = -1;
                try {
                    id = database.insertMediaInfo(cameraParams.getFormatId(),
                            dateTime, indexNum, duration);
                    // With a thumbnail already stored, progress is reported and the next lower
                    // index is requested here. Otherwise the walk continues from onGetThumbnail
                    // once the thumbnail request answers.
                    if (!database.hasMediaInfoThumbnail(id)) {
                        CameraConnection.INSTANCE.getThumbnail(indexNum); // サムネ取得要求
                    } else {
                        if (callback != null) {
                            callback.onIndexProgress(id, cameraParams.getTotalCount(), ++progressCount);
                        }
                        updateMediaInfo(indexNum - 1);
                    }
                } catch (IOException e) {
                    state.set(State.IDLE);
                    if (callback != null) {
                        callback.onIndexErrorDB();
                    }
                }
            } else {
                cameraParams.clearTotalInfo();
                state.set(State.IDLE);
                if (callback != null) {
                    callback.onIndexFinished();
                }
            }
        } else if (State.RESTART == s) {
            cameraParams.clearTotalInfo();
            state.set(State.UPDATE_CAMERA);
            actionStart();
        } else if (State.STOP == s) {
            cameraParams.clearTotalInfo();
            state.set(State.IDLE);
        } else if (State.RESTART_STOP == s) {
            cameraParams.clearTotalInfo();
            state.set(State.IDLE);
        }
    }

    /*
     * サムネイル取得結果
     * @param data: バイナリデータ
     */
    private void actionGetThumbnail(final int mediaInfoId, final byte[] data) {
        final int s = state.get();
        if (State.UPDATE_MEDIA == s) {
            if (database != null) {
                try {
                    if (data != null) {
                        database.updateMediaInfoThumbnail(mediaInfoId, data);
                    }
                    if (callback != null) {
                        callback.onIndexProgress(mediaInfoId, cameraParams.getTotalCount(), ++progressCount);
                    }
                    updateMediaInfo(database.getMediaInfoIndex(mediaInfoId) - 1);
                } catch (IOException e) {
                    state.set(State.IDLE);
                    if (callback != null) {
                        callback.onIndexErrorDB();
                    }
                }
            } else {
                cameraParams.clearTotalInfo();
                state.set(State.IDLE);
                if (callback != null) {
                    callback.onIndexFinished();
                }
            }
        } else if (State.RESTART == s) {
            cameraParams.clearTotalInfo();
            state.set(State.UPDATE_CAMERA);
            actionStart();
        } else if (State.STOP == s) {
            cameraParams.clearTotalInfo();
            state.set(State.IDLE);
        } else if (State.RESTART_STOP == s) {
            cameraParams.clearTotalInfo();
            state.set(State.IDLE);
        }
    }

    /*
     * エラーアクション
     */
    private void actionError() {
        cameraParams.clearTotalInfo();
        if (State.RESTART == state.get()) {
            state.set(State.UPDATE_CAMERA);
            actionStart();
        } else {
            state.set(State.IDLE);
        }
    }

    /*
     * 総件数取得NGアクション
     */
    private void actionGetTotalError() {
        actionError();
    }

    /*
     * 動画/静止画INFO取得NGアクション
     */
    private void actionGetInfoError() {
        actionError();
    }

    /*
     * サムネイル取得NGアクション
     */
    private void actionGetThumbnailError(final int mediaInfoId) {
        final int s = state.get();
        if (State.UPDATE_MEDIA == s) {
            if (callback != null) {
                callback.onIndexProgress(mediaInfoId, cameraParams.getTotalCount(), ++progressCount);
            }
            try {
                updateMediaInfo(database.getMediaInfoIndex(mediaInfoId) - 1);
            } catch (IOException e) {
                state.set(State.IDLE);
                if (callback != null) {
                    callback.onIndexErrorDB();
                }
            }
        } else if (State.RESTART == s) {
            cameraParams.clearTotalInfo();
            state.set(State.UPDATE_CAMERA);
            actionStart();
        } else if (State.STOP == s) {
            cameraParams.clearTotalInfo();
            state.set(State.IDLE);
        } else if (State.RESTART_STOP == s) {
            cameraParams.clearTotalInfo();
            state.set(State.IDLE);
        }
    }

    /*
     * 動画/静止画INFO更新
     * @param lastIndex: 次に取得するインデックス(0以下で終了)
     */
    private void updateMediaInfo(final int lastIndex) {
        if (lastIndex > 0) {
            CameraConnection.INSTANCE.getMediaInfo(lastIndex, 1);
        } else {
            if (database != null) {
                try {
                    database.deleteMediaInfoFromIndex(-1);
                    database.updateFormatTotalInfo(cameraParams.getFormatId(), cameraParams.getTotalCount(),
                            cameraParams.getTotalDateTime());
                    if (callback != null) {
                        callback.onIndexFinished();
                    }
                } catch (IOException e) {
                    state.set(State.IDLE);
                    if (callback != null) {
                        callback.onIndexErrorDB();
                    }
                }
            } else {
                if (callback != null) {
                    callback.onIndexFinished();
                }
            }
            state.set(State.IDLE);
        }
    }

    /*
     * 戻り値全部通知
     */
    private void actionCallbackAll() {
        int[] ids = null;
        if ((callback != null) && (database != null)) {
            try {
                ids = database.getMediaInfoIdArray(cameraParams.getFormatId());
            } catch (IOException e) {
                state.set(State.IDLE);
                callback.onIndexErrorDB();
            }
        }
        if (ids != null) {
            for (final int id : ids) {
                callback.onIndexProgress(id, cameraParams.getTotalCount(), ++progressCount);
            }
        }
        state.set(State.IDLE);
        if (callback != null) {
            callback.onIndexFinished();
        }
    }

    /*
     * DBカメラ更新
     * @return Camera ID(-1はエラー)
     */
    private int updateDBCameraName() throws IOException {
        final String name = cameraInfo.getName();
        int id = -1;
        if (database != null) {
            if (name != null) {
                id = database.getCameraId(name);
            }
            if (id < 0) {
                id = database.insertCamera(name);
            }
        }
        return id;
    }

    /*
     * DBフォーマット更新
     * @param cameraId: Camera ID
     */
    private void updateFormat(final int cameraId) throws IOException {
        final String[] formats = cameraInfo.getFormats();
        if (this.database != null) {
            // StillImageIndex確認
            if (database.getFormatId(cameraId, "StillImageIndex") < 0) {
                database.insertFormat(cameraId, "StillImageIndex");
            }
            if (formats != null) {
                // VideoIndex, VideoIndexIframe確認
                for (final String format : formats) {
                    if (format != null) {
                        final String formatName = "VideoIndex" + format;
                        if (database.getFormatId(cameraId, formatName) < 0) {
                            database.insertFormat(cameraId, formatName);
                        }
                        if (database.getFormatId(cameraId, "VideoIndexIframe" + format) < 0) {
                            database.insertFormat(cameraId, "VideoIndexIframe" + format);
                        }
                    }
                }
            }
            if (formats != null) {
                // VideoIndexMP4
                for (final String format : formats) {
                    if (format != null) {
                        final String formatName = "VideoIndexMP4" + format;
                        if (database.getFormatId(cameraId, formatName) < 0) {
                            database.insertFormat(cameraId, formatName);
                        }
                    }
                }
            }
        }
    }

    /*
     * DBメディア更新（総件数取得結果）
     * @param totalCount: 総件数
     */
    private void updateMediaTotal(final int totalCount, final String LastDate) throws IOException {
        cameraParams.setTotal(totalCount, LastDate);

        if (database != null) {
            int formatId = cameraParams.getFormatId();
            int dbCount = database.getFormatMediaCount(formatId);
            String dbLastTime = database.getFormatLastDate(formatId);

            //DB側の最終ファイルが消えていないかチェック
            {
                // The stored figures are trusted only if the number of stored rows equals the
                // stored count and the first row's date equals the stored last date. Otherwise
                // they count as empty (count 0, date null), which forces a full refetch below.
                int[] certificationDBIds = database.getMediaInfoIdArray(cameraParams.getFormatId());
                if (certificationDBIds == null || certificationDBIds.length != dbCount) {
                    dbCount = 0;
                    dbLastTime = null;
                } else if (dbLastTime != null) {
                    if (certificationDBIds.length > 0) {
                        MediaData mediaData = new MediaData();
                        database.getMediaData(certificationDBIds[0], mediaData);
                        if (!dbLastTime.equals(mediaData.getDateTime())) {
                            dbCount = 0;
                            dbLastTime = null;
                        }
                    } else {
                        dbCount = 0;
                        dbLastTime = null;
                    }
                }
            }

            // With no trusted date, all rows for the format are deleted and the walk starts at
            // totalCount; a total of 0 makes updateMediaInfo finish at once.
            if (dbLastTime == null) {
                database.deleteMediaInfoFromFormatId(formatId);
                updateMediaInfo(totalCount);
            } else if (!dbLastTime.equals(LastDate)) {
                database.deleteMediaInfoFromFormatId(formatId);
                if (totalCount > 0) {
                    updateMediaInfo(totalCount);
                } else {
                    database.updateFormatTotalInfo(formatId,  totalCount, LastDate);
                    if (callback != null) {
                        callback.onIndexFinished();
                    }
                    state.set(State.IDLE);
                }
            } else if (totalCount != dbCount) {
                database.deleteMediaInfoFromFormatId(formatId);
                if (totalCount > 0) {
                    updateMediaInfo(totalCount);
                } else {
                    database.updateFormatTotalInfo(formatId,  totalCount, LastDate);
                    state.set(State.IDLE);
                    if (callback != null) {
                        callback.onIndexFinished();
                    }
                }
            } else {
                // Date and count both match, so nothing is fetched. A stored count of 5 replays
                // the 5 stored ids through actionCallbackAll.
                if (totalCount > 0) {
                    actionCallbackAll();
                } else {
                    state.set(State.IDLE);
                    if (callback != null) {
                        callback.onIndexFinished();
                    }
                }
            }
        }
    }
}
