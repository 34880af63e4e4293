/*
 * Shows a two-button dialog built with AlertDialog.Builder on the androidx fragment classes, with
 * a message and two labels. newInstance fills the arguments Bundle with whichever of message,
 * labels and from code it receives. It also sets the result destination: the target fragment, or
 * the static cb shared by all instances. onCreateDialog reads the arguments and applies
 * string-resource defaults for anything missing. The left label becomes the positive button,
 * reporting RESULT_YES, and the right label becomes the negative button, reporting RESULT_NO.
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
 * 2ボタンダイアログ ver2
 *   ダイアログをレイアウト指定のものではなくAlertDialogを使って実装する
 */

class TwoButtonAlertDialogFragment : DialogFragment() {

    //   引数       String content ... ダイアログのメッセージ表示用文字列
    //              String leftbtn ... 左側ボタン名
    //              String rightbtn ... 右側ボタン名
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inside with, this is the nullable Bundle. getString(R.string...) resolves to the
        // fragment's resource lookup because Bundle has no getString(Int) overload.
        with(arguments) {
            val content = this?.getString("contents", getString(R.string.SS783))
            val leftbtn = this?.getString("leftbtn", getString(R.string.SS366))
            val rightbtn = this?.getString("rightbtn", getString(R.string.SS367))
            // newInstance(fragment) stores an empty Bundle, so every value here takes its default
            // and from becomes 1. If arguments is null, the earlier lines yield null and this !!
            // throws.
            val from : Int = this?.getInt("from",  1)!!

            // フラグメントの参照を保持
            val targetFragment = targetFragment

            // Requires an attached activity. No outside-tap or cancelable setting is made, so
            // closing the dialog with the back key or an outside tap reaches neither click
            // handler.
            return activity!!.let {
                val builder = AlertDialog.Builder(it)
                builder.setMessage(content)
                    .setPositiveButton(leftbtn,object :DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                            if( null != targetFragment )
                                // A set target fragment takes priority over cb for both buttons.
                                // Each handler reports the same from with a different result code.
                                targetFragment.onActivityResult(from, ActivityResultNum.RESULT_YES, null)
                            else
                                cb?.onDialogResult( from, ActivityResultNum.RESULT_YES, null)
                        }
                    })
                    .setNegativeButton(rightbtn,
                        object :DialogInterface.OnClickListener {
                            override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                                if( null != targetFragment )
                                    targetFragment.onActivityResult(from, ActivityResultNum.RESULT_NO, null)
                                else
                                    cb?.onDialogResult( from, ActivityResultNum.RESULT_NO, null)
                            }
                        })

                builder.create()
            }
        }
    }

    companion object {
        /**
         * Shared by every instance of this class and overwritten by each callback variant of
         * newInstance. It stays set after the dialog is gone.
         */
        var cb: ButtonDialogInterface? = null

        /*
         *    引数   fragment  ・・・ 呼びだし元のフラグメント
         *
         */
        fun newInstance(fragment: Fragment) : TwoButtonAlertDialogFragment {
            val df = TwoButtonAlertDialogFragment()
            df.arguments = Bundle()

            // 第一引数で呼び元のFragmentを指定しておく
            df.setTargetFragment(fragment, 0)

            return df
        }

        fun newInstance(callback: ButtonDialogInterface, content: String): TwoButtonAlertDialogFragment {
            val df = TwoButtonAlertDialogFragment()
            val args = Bundle()
            args.putString("contents", content)
            df.arguments = args

            cb = callback

            return df
        }

        fun newInstance(callback: ButtonDialogInterface, content: String, leftbtn: String, rightbtn: String, from : Int ): TwoButtonAlertDialogFragment {
            val df = TwoButtonAlertDialogFragment()
            val args = Bundle()
            args.putString("contents", content)
            args.putString("leftbtn", leftbtn)
            args.putString("rightbtn", rightbtn)
            args.putInt("from", from)

            // Because cb is static rather than stored on df, assigning it before df.arguments
            // makes no difference.
            cb = callback

            df.arguments = args

            return df
        }

    }
}
