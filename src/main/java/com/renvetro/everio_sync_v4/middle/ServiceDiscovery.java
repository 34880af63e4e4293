package com.renvetro.everio_sync_v4.middle;

import com.renvetro.everio_sync_v4.middle.webapi.CommandParser;
import com.renvetro.everio_sync_v4.platform.data.DataBundle;
import com.renvetro.everio_sync_v4.platform.multicast.SimpleClient;

import java.net.NetworkInterface;
import java.net.UnknownHostException;

public class ServiceDiscovery implements SimpleClient.Callback {
    private static final boolean D          = false;
    private static final String  TAG        = "EVERIO ServiceDiscovery";

    public interface Callback {
        public void onStart();
        public void onDiscovered(DataBundle data);
        public void onFinished();
    }

    private static final String ADDR        = "239.255.255.249";
    private static final int    PORT        = 7872;
    /**
     * Timeout value passed to SimpleClient, also used as the unit for turning the caller's total
     * timeout into a retry count.
     */
    private static final int    TO_MILLIS   = 1000;
    /**
     * Receive buffer size given to SimpleClient; replies longer than this may not arrive intact.
     */
    private static final int    RX_SIZE     = 256;
    private static final int    TTL         = 3;

    private final SimpleClient client;
    private final Callback callback;
    private int retryCount;
    /**
     * Blocks overlapping searches; set in start and cleared only by onFinished or a failed start.
     */
    private boolean isBusy;
    private NetworkInterface networkInterface;

    /*
     * コンストラクタ
     * @param timeoutMillis: 最大待機時間
     * @param callback: コールバック
     * @Exception IllegalArgumentException
     */
    public ServiceDiscovery(final int timeoutMillis, final Callback callback, NetworkInterface networkInterface) throws IllegalArgumentException {
        super();
        SimpleClient tempClient;
        boolean statsError;
        try {
            // SimpleClient receives this object as its callback, so onResponse and onFinished run
            // on its behalf.
            tempClient = new SimpleClient(ADDR, PORT, TO_MILLIS, RX_SIZE, TTL, this);
            statsError = false;
        } catch (UnknownHostException e) {
            tempClient = null;
            statsError = true;
        }
        client = tempClient;
        this.callback = callback;
        isBusy = false;

        this.networkInterface = networkInterface;

        // The address error is turned into IllegalArgumentException, so callers never get an
        // object without a client.
        if (statsError) {
            throw new IllegalArgumentException();
        }
        // Integer division: 3500 ms gives 3 retries and anything under 1000 ms gives 0.
        retryCount = timeoutMillis / TO_MILLIS;
    }

    /*
     * 検索処理開始
     * @return true:OK/false:NG
     */
    public boolean start() {
        boolean ret = true;
        if (!isBusy) {
            // The flag is raised before the client check and lowered again if there is no client,
            // so a failed start does not leave the instance stuck busy.
            setBusyFlag(true);
            if (client != null) {
                if (callback != null) {
                    callback.onStart();
                }

                String msgStr = "{\"Command\":\"Search_Everio2012Regular\"}";
                client.request(msgStr, retryCount, networkInterface);
            } else {
                ret = false;
                setBusyFlag(false);
            }
        } else {
            ret = false;
        }

        return ret;
    }

    @Override
    public void onResponse(final String msg) {
        CommandParser cmd = null;
        try {
            cmd = new CommandParser(msg);
        } catch (IllegalArgumentException e) {}
        if (cmd != null) {
            if (callback != null) {
                callback.onDiscovered(cmd.getSearchData());
            }
        }
    }

    @Override
    public void onFinished() {
        setBusyFlag(false);
        if (callback != null) {
            callback.onFinished();
        }
    }

    private synchronized void setBusyFlag(final boolean isBusy) {
        this.isBusy = isBusy;
    }
}
