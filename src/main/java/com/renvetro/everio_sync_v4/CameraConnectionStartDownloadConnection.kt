/*
 * Handles the result of binding to a service: it records the connection state in shared
 * CameraConnection fields, wraps the binder in a Messenger and sends a registration message so the
 * service can reply.
 */
package com.renvetro.everio_sync_v4

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException

/**
 * サービスとの接続　クラス
 *
 */
class CameraConnectionStartDownloadConnection() : ServiceConnection {

    override fun onServiceDisconnected(name: ComponentName?) {
        // Only the flag is cleared here; mServiceMessenger keeps its last value.
        CameraConnection.serviceConnected = false
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        CameraConnection.serviceConnected = true
        // return とるメッセンジャーの設定
        CameraConnection.mServiceMessenger = Messenger(service)
        if (CameraConnection.mServiceMessenger != null) {
            try {
                // クライアント登録メッセージ
                val msg = Message.obtain(null, 1)
                // The message has what set to 1, and replyTo hands the service mSelfMessenger as
                // the target for its replies.
                msg.replyTo = CameraConnection.mSelfMessenger
                CameraConnection.mServiceMessenger?.send(msg)
            } catch (e: RemoteException) {
                // A failed send is only printed, and serviceConnected stays true.
                e.printStackTrace()
            }

        }
    }
}
