/*
 * Shows a modal error dialog that gets its message from the fragment arguments and reports back to
 * the fragment that opened it. newInstance stores the message under "contents" and sets the caller
 * as the target fragment. onCreateDialog inflates the layout, fills in the text and wires the OK
 * button. It should be built through newInstance, because onCreateDialog reads both the arguments
 * and the target fragment.
 */
package com.renvetro.everio_sync_v4

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.app.Fragment
import android.content.Context
import android.content.Context.LAYOUT_INFLATER_SERVICE
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView

class ServerErrorDialogFragment : DialogFragment() {
    //ダイアログ内容の作成
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        //行う必要のある準備
        val layoutInflater = activity.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        @SuppressLint("InflateParams") val view = layoutInflater.inflate(R.layout.fragment_server_error_dialog, null)
        //親activityの情報取得
        val activity: Context? = targetFragment.activity

        //ベース作成
        val dialog = AlertDialog.Builder(activity)
        //ダイアログ系の設定を行う；
        dialog.setView(view)
        //内容設定
        val contents = view.findViewById<TextView>(R.id.contents)
        // The key must match the one written in newInstance.
        contents.text = arguments.getString("contents")
        //OKボタン押下処理設定
        view.findViewById<Button>(R.id.okButton).run {
            setOnClickListener {
                Log.d("okButton", "onClicked")
                dismiss()
                // Sends request code 0, result code 0 and no data, so the target can only tell
                // that OK was pressed.
                targetFragment?.onActivityResult(0, 0, null)
            }
        }

        return dialog.create()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //ダイアログ以外の領域は押下できなくする
        dialog.setCanceledOnTouchOutside(false)
    }

    companion object {

        //インスタンス作成を行う
        fun newInstance(fragment: Fragment, contents: String): ServerErrorDialogFragment {
            val dialogFragment = ServerErrorDialogFragment()
            //パラメータ設定
            val bundle = Bundle()
            bundle.putString("contents", contents)
            dialogFragment.arguments = bundle
            // リスナーの設定
            dialogFragment.setTargetFragment(fragment, 0)

            return dialogFragment
        }
    }
}
