/*
 * Shows a two-button dialog inflated from fragment_two_button_dialog, using the platform
 * android.app fragment classes. newInstance stores the message, button labels and from code in the
 * arguments Bundle as far as they are given. It also sets where results go: the target fragment,
 * or the static cb shared by all instances. onCreateView inflates the layout, fills the text and
 * both labels with defaults for missing values, and wires the yes and no buttons. Each button
 * reports RESULT_YES or RESULT_NO and then dismisses the dialog. The back key and outside taps do
 * not close it.
 */
package com.renvetro.everio_sync_v4.platform.dialog

import android.app.DialogFragment
import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.renvetro.everio_sync_v4.ActivityResultNum
import com.renvetro.everio_sync_v4.R

/**
 * 2ボタンダイアログ
 *
 *    該当レイアウトをDialogもしくはメインレイアウトに指定し、表示する
 *    メッセージ、ボタン名などはパラメータによって指定
 *
 *    frg = TwoButtonDialogFragment.newInstance(callback, "contentText")
 *
 */
class TwoButtonDialogFragment : DialogFragment() {

    // ダイアログ表示中に外タップしても消えないようにする
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog exists by now. Along with isCancelable = false in onCreateView, the yes and
        // no buttons are left as the way the dialog closes.
        dialog.setCanceledOnTouchOutside(false)
    }

    //   引数       String content ... ダイアログのメッセージ表示用文字列
    //              String leftbtn ... 左側ボタン名
    //              String rightbtn ... 右側ボタン名
    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // タイトルなし
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        // レイアウト指定
        val v = inflater?.inflate(R.layout.fragment_two_button_dialog, container)

        // 引数の文字列を表示する
        v?.findViewById<TextView>(R.id.contents)?.text =
            arguments?.getString("contents",  getString(R.string.SS783))

        // 引数の文字列を表示する
        v?.findViewById<Button>(R.id.yesButton)?.text =
            arguments?.getString("leftbtn",  getString(R.string.SS366))

        // 引数の文字列を表示する
        v?.findViewById<Button>(R.id.noButton)?.text =
            arguments?.getString("rightbtn",  getString(R.string.SS367))

        // Defaults to 1. For example, newInstance(callback, content) stores no from, so both
        // buttons report request code 1.
        val from : Int = arguments?.getInt("from",  1)!!

        // イベントハンドラーの設定
        v?.findViewById<Button>(R.id.yesButton)?.setOnClickListener {
            if( null != targetFragment )
                // A set target fragment always takes priority over cb. When both are null,
                // pressing the button only dismisses the dialog.
                targetFragment.onActivityResult(from, ActivityResultNum.RESULT_YES, null)       //R.id.yesButton
            else
                cb?.onDialogResult( from, ActivityResultNum.RESULT_YES, null)

            // Runs after the receiver has returned, because the notification above is a
            // synchronous call.
            dismiss()
        }
        // イベントハンドラーの設定
        v?.findViewById<Button>(R.id.noButton)?.setOnClickListener{
            if( null != targetFragment )
                targetFragment.onActivityResult(from, ActivityResultNum.RESULT_NO, null)        //R.id.noButton
            else
                cb?.onDialogResult( from, ActivityResultNum.RESULT_NO, null)

            // The no button follows the same order as yes: report first, then dismiss.
            this.dismiss()

        }

        // キャンセル不可
        this.isCancelable = false      // タップ・キャンセルを機能しない

        return v!!
    }

    companion object {
        /**
         * One slot for all instances of this class. The latest callback passed to newInstance
         * receives results from every open dialog that has no target fragment.
         */
        var cb: ButtonDialogInterface? = null

        /*
         *    引数   fragment  ・・・ 呼びだし元のフラグメント
         *
         */
        fun newInstance(fragment: Fragment) : TwoButtonDialogFragment {
            val df = TwoButtonDialogFragment()
            // With this empty Bundle, onCreateView shows the SS783 text with the SS366 and SS367
            // labels and reports from as 1.
            df.arguments = Bundle()

            // 第一引数で呼び元のFragmentを指定しておく
            df.setTargetFragment(fragment, 0)

            return df
        }

        fun newInstance(callback: ButtonDialogInterface, content: String): TwoButtonDialogFragment {
            val df = TwoButtonDialogFragment()
            val args = Bundle()
            args.putString("contents", content)
            df.arguments = args

            // This overwrites any callback set for an earlier dialog of this class.
            cb = callback

            return df
        }

        fun newInstance(callback: ButtonDialogInterface, content: String, leftbtn: String, rightbtn: String, from : Int ): TwoButtonDialogFragment {
            val df = TwoButtonDialogFragment()
            val args = Bundle()
            args.putString("contents", content)
            args.putString("leftbtn", leftbtn)
            args.putString("rightbtn", rightbtn)
            args.putInt("from", from)

            cb = callback

            df.arguments = args

            return df
        }

    }
}
