/*
 * Shows a one-button message dialog built with AlertDialog.Builder on the androidx fragment
 * classes. Each newInstance variant stores the message, and in one variant a from code, in the
 * arguments Bundle. It also chooses where the result goes: either the target fragment, or the
 * static cb shared by every instance. onCreateDialog reads those arguments back and builds the
 * dialog. Pressing the button reports to the target fragment if one is set, and otherwise to cb.
 */
package com.renvetro.everio_sync_v4.platform.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.renvetro.everio_sync_v4.ActivityResultNum
import com.renvetro.everio_sync_v4.R

/**
 * 1ボタンダイアログ ver2
 *   ダイアログをレイアウト指定のものではなくAlertDialogを使って実装する
 *   パターンを残しておくもの
 */
class OneButtonAlertDialogFragment : DialogFragment() {
    private var contents : String = ""

    // ダイアログ表示中に外タップしても消えないようにする
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCanceledOnTouchOutside(false)
    }

    //   引数       String content ... ダイアログのメッセージ表示用文字列
    override fun onCreateDialog(savedInstanceState : Bundle?): Dialog {

        // 引数でもらってきた contents文字列を取得する
        //   引数がない場合は R.string.SS784 にする
        val contents = arguments!!.getString("contents", getString(R.string.SS784))
        // from falls back to 1 when the instance was made without it, so both two-argument
        // newInstance variants report request code 1. getInt returns a plain Int, so the !! throws
        // only when arguments is null.
        val from : Int = arguments?.getInt("from",  1)!!

        val okText = getString(R.string.SS16)       // ボタン文字

        // フラグメントの参照を保持
        val targetFragment = targetFragment

        // Requires the fragment to be attached to an activity. AlertDialog closes itself after a
        // button click, so no dismiss() call is made here.
        val builder = AlertDialog.Builder(activity!!)
        builder.setMessage(contents)
            .setPositiveButton(okText, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    if( null != targetFragment )
                        // The target fragment takes priority over cb even if a callback variant of
                        // newInstance ran earlier. The callback path below passes 0 as the result
                        // code.
                        targetFragment.onActivityResult(from, ActivityResultNum.RESULT_OK, null)
                    else
                        cb?.onDialogResult( from, 0, null)
                }
            })

        return builder.create()
    }

    companion object {
        /**
         * A single slot shared by all instances of this class. Each callback variant of
         * newInstance overwrites it, so two open dialogs both report to the last callback set, and
         * it stays set after dismissal.
         */
        var cb: ButtonDialogInterface? = null

        fun newInstance(fragment: Fragment, contents: String): OneButtonAlertDialogFragment {
            val df = OneButtonAlertDialogFragment()
            val args = Bundle()
            args.putString("contents", contents)
            df.arguments = args

            // 第一引数で呼び元のFragmentを指定しておく
            df.setTargetFragment(fragment, 0)

            return df
        }

        fun newInstance(callback: ButtonDialogInterface, contents: String): OneButtonAlertDialogFragment {
            val df = OneButtonAlertDialogFragment()
            val args = Bundle()
            args.putString("contents", contents)
            df.arguments = args

            // 引数で呼び元のインターフェースを指定しておく
            cb = callback

            return df
        }

        fun newInstance(callback: ButtonDialogInterface, contents: String, from : Int): OneButtonAlertDialogFragment {
            val df = OneButtonAlertDialogFragment()
            val args = Bundle()
            args.putString("contents", contents)
            args.putInt("from", from)       // fromで自分を判別する
            df.arguments = args

            // 引数で呼び元のインターフェースを指定しておく
            cb = callback

            return df
        }
    }
}
