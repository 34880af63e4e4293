/*
 * Shows a one-button message dialog inflated from fragment_one_button_dialog, using the platform
 * android.app fragment classes. newInstance stores the message, and optionally a from code, in the
 * arguments Bundle and picks the result destination: the target fragment, or the static cb shared
 * by all instances. onCreateView inflates the layout, reads the arguments and wires the OK button.
 * onViewCreated then copies the stored message into the text view. Clicking OK reports to the
 * target fragment if one is set, otherwise to cb, and then dismisses the dialog.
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
 * 1ボタンダイアログ
 *
 *    該当レイアウトをDialogもしくはメインレイアウトに指定し、表示する
 *    メッセージ、ボタン名などはパラメータによって指定
 *
 *    (使い方)
 *     ・frg = OneButtonDialogFragment.newInstance(callback, "contentText")
 *     ・frg = OneButtonDialogFragment.newInstance(callback, "contentText", from)
 *
 */
class OneButtonDialogFragment : DialogFragment() {
    /**
     * Written in onCreateView and read in onViewCreated, which runs after it, so this field
     * carries the message between the two callbacks.
     */
    private var contents : String = ""

    // ダイアログ表示中に外タップしても消えないようにする
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog already exists by this point. Together with isCancelable = false in
        // onCreateView, the dialog stays open until OK is pressed.
        dialog.setCanceledOnTouchOutside(false)
    }

    //   引数       String content ... ダイアログのメッセージ表示用文字列
    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // タイトルなし
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        // レイアウト指定
        val v = inflater?.inflate(R.layout.fragment_one_button_dialog, container)

        // 引数でもらってきた contents文字列を取得する
        //   引数がない場合は R.string.SS784 にする
        contents = arguments!!.getString("contents",  getString(R.string.SS784))
        // Defaults to 1. With newInstance(fragment, contents) no from is stored, so the target
        // receives request code 1 rather than the 0 passed to setTargetFragment.
        val from : Int = arguments?.getInt("from",  1)!!

        // ボタン押下時の処理
        v?.findViewById<Button>(R.id.okButton)?.setOnClickListener{
            if( null != targetFragment )
                // A set target fragment always wins over cb. When cb is also null, the click
                // notifies nobody but still dismisses.
                targetFragment.onActivityResult(from, ActivityResultNum.RESULT_OK, null)
            else
                cb?.onDialogResult( from, ActivityResultNum.RESULT_OK, null)

            // Runs after the result has been delivered synchronously, so the receiver is called
            // while the dialog is still showing.
            dismiss()
        }

        // キャンセル不可
        this.isCancelable = false      // タップ・キャンセルを機能しない
        return v!!
    }

    //   引数で受け取った文字列を表示するTextViewに表示
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When newInstance stored no contents, this shows the R.string.SS784 text, because
        // onCreateView already applied that default to the field.
        view?.findViewById<TextView>(R.id.contents)?.text = contents
    }

    companion object {
        /**
         * Shared by all instances of this class. It holds whichever callback the latest callback
         * variant of newInstance passed in.
         */
        var cb: ButtonDialogInterface? = null

        fun newInstance(fragment: Fragment, contents: String): OneButtonDialogFragment {
            val df = OneButtonDialogFragment()
            val args = Bundle()
            args.putString("contents", contents)
            df.arguments = args

            // 第一引数で呼び元のFragmentを指定しておく
            df.setTargetFragment(fragment, 0)

            return df
        }

        fun newInstance(callback: ButtonDialogInterface, contents: String): OneButtonDialogFragment {
            val df = OneButtonDialogFragment()
            val args = Bundle()
            args.putString("contents", contents)
            df.arguments = args

            // 引数で呼び元のインターフェースを指定しておく
            cb = callback

            return df
        }

        fun newInstance(callback: ButtonDialogInterface, contents: String, from : Int): OneButtonDialogFragment {
            val df = OneButtonDialogFragment()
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
