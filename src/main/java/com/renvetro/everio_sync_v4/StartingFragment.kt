/*
 * Runs one camera search when first created and acts on the first result only. The isSearching
 * flag guards that and is saved in the instance state, so a re-created view restores it instead of
 * searching again. The fragment registers itself as the CameraConnection callback both before the
 * search and on every resume. Each path ends either in connect, which records the target in
 * connect_kind, currentIP and currentPORT and calls CameraConnection.connectCamera, or in
 * onConnectCamera with ERROR_NETWORK.
 */
package com.renvetro.everio_sync_v4

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.preference.PreferenceManager

import com.renvetro.everio_sync_v4.CameraConnection.CONNECT_KIND
import com.renvetro.everio_sync_v4.CameraConnectionInterface.RESULT
import com.renvetro.everio_sync_v4.platform.data.DataBundle

/**
 * 起動時のカメラ検索・接続画面
 *   マルチキャストでカメラを検索し、1台なら接続、2台ならカメラ選択画面(MultiCameraFragment)へ。
 *   見つからなければ設定のURL/ポートへ屋外接続する。
 */
class StartingFragment : MultiCameraFragment() {
    // 検索結果待ち (searchCamera はエラーの後にも結果を返すことがあるので最初の1回だけ扱う)
    private var isSearching = false

    private val TAG = "startingFragment"

    // カメラ検索の待ち時間 (ミリ秒)
    private val SEARCH_WAIT = 3000

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_starting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Missing arguments or keys become empty strings; both values are forwarded to
        // MultiCameraFragment when two cameras are found.
        connect_to = arguments?.getString(StartingActivity.KEY_TO) ?: ""
        connect_from = arguments?.getString(StartingActivity.KEY_FROM) ?: ""

        if (savedInstanceState == null) {
            // カメラ検索開始
            isSearching = true
            // Registering before searchCamera makes this fragment the receiver of
            // onDiscoverResult.
            CameraConnection.setCallBack(this, requireActivity())
            // SEARCH_WAIT (3000 ms) is the search wait; the application context is passed rather
            // than the activity.
            CameraConnection.searchCamera(SEARCH_WAIT, requireActivity().applicationContext)
        } else {
            // After re-creation the saved flag decides whether a pending result is still handled,
            // and no second search is started.
            isSearching = savedInstanceState.getBoolean("searching")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("searching", isSearching)
    }

    override fun onResume() {
        super.onResume()
        // Re-registering on each resume sends later callbacks to this instance and its current
        // activity.
        CameraConnection.setCallBack(this, requireActivity())
    }

    override fun onDiscoverResult(result: RESULT, list: ArrayList<DataBundle>?) {
        // Clearing the flag before any branch makes every later call return at once, whatever the
        // first outcome was.
        if (!isSearching) return
        isSearching = false
        Log.d(TAG, "onDiscoverResult: $result " + list.toString())

        // With three or more cameras only the first two list entries are passed on.
        if (result == RESULT.SUCCESS && list != null && list.size >= 2) {
            // 複数台見つかった: カメラ選択画面へ
            val bundle = Bundle()
            bundle.putString("MAC1", list[0].getString("MacAddress"))
            bundle.putString("MAC2", list[1].getString("MacAddress"))
            bundle.putString("IP1", list[0].getString("Host"))
            bundle.putString("IP2", list[1].getString("Host"))
            // Ports are read as ints and stored as text, e.g. 80 becomes "80".
            bundle.putString("PORT1", list[0].getInt("Port").toString())
            bundle.putString("PORT2", list[1].getInt("Port").toString())
            bundle.putString("connect_from", connect_from)
            bundle.putString("connect_to", connect_to)
            val multiCamera = MultiCameraFragment()
            multiCamera.arguments = bundle
            // Replacing the content of R.id.base hands the choice to MultiCameraFragment; no
            // connection is started from here on this path.
            parentFragmentManager.beginTransaction()
                .replace(R.id.base, multiCamera)
                .commit()
        } else if (result == RESULT.SUCCESS && list != null && list.size == 1) {
            // 1台見つかった: そのカメラに接続
            connect(list[0].getString("Host"), list[0].getInt("Port").toString(), CONNECT_KIND.INDOOR)
        } else {
            // 見つからない: 設定されたURLがあれば屋外接続
            val pref = PreferenceManager.getDefaultSharedPreferences(requireActivity())
            // A missing URL preference reads as "" and means there is no outdoor target; a missing
            // port defaults to "80".
            val targetIP = pref.getString(getString(R.string.KEY_PREF_URL), "").toString()
            val targetPort = pref.getString(getString(R.string.KEY_PREF_PORT), "80").toString()
            if (targetIP != "") {
                connect(targetIP, targetPort, CONNECT_KIND.OUTDOOR)
            } else {
                // With no camera found and no URL set, the error path runs as if the network had
                // failed.
                onConnectCamera(RESULT.ERROR_NETWORK, null)
            }
        }
    }

    private fun connect(ip: String, port: String, kind: CONNECT_KIND) {
        // The ?. skips the text update when the view is already gone.
        view?.findViewById<TextView>(R.id.startingMessage)?.setText(R.string.starting_connecting)
        // The target is stored before connecting, so these fields hold it even when connectCamera
        // fails at once.
        currentIP = ip
        currentPORT = port
        connect_kind = kind
        // A false return from connectCamera is reported right away as ERROR_NETWORK through
        // onConnectCamera.
        if (!CameraConnection.connectCamera(ip, port, kind)) {
            onConnectCamera(RESULT.ERROR_NETWORK, null)
        }
    }
}
