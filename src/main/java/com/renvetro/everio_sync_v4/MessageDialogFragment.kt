/*
 * Shows a simple message dialog from the fragment_help_dialog layout, taking its title and body
 * text from arguments. Create it through newInstance, which stores those strings and the calling
 * fragment as target. onCreateDialog reads both of them. The OK button dismisses the dialog and
 * then calls the target's onActivityResult. Tapping outside cannot close it.
 */
package com.renvetro.everio_sync_v4

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView

/**
 * 普通のメッセージ表示ダイアログです
 */
class MessageDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.fragment_help_dialog, null)

        val calledFragment = targetFragment
        // The builder uses the target fragment's activity as context, so a target must be set, as
        // newInstance does, before the dialog is shown.
        val calledActivity = calledFragment.activity

        val alertDialog = AlertDialog.Builder(calledActivity)
        alertDialog.setView(view)
        alertDialog.setTitle(arguments.getString("title"))

        view.findViewById<TextView>(R.id.contents).text=arguments.getString("contents")
        view.findViewById<Button>(R.id.okButton).setOnClickListener {
            Log.d("okButton","onClicked")
            dismiss()
            // The receiver always gets requestCode 0, resultCode 0 and null data, so the call only
            // signals that OK was pressed.
            if (targetFragment != null) {
                targetFragment.onActivityResult(0, 0, null)
            }
        }
        return alertDialog.create()
    }

    companion object {
        fun newInstance(fragment: Fragment, title:String, contents:String): MessageDialogFragment {
            val instance = MessageDialogFragment()
            val args = Bundle()
            args.putString("title", title)
            args.putString("contents", contents)
            instance.arguments = args
            instance.setTargetFragment(fragment, 0)  // Dialogを呼び出す側で、結果を受け取る
            return instance
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onCreateDialog, so the dialog exists here; the back key can still cancel
        // it, and then no onActivityResult call is made.
        dialog.setCanceledOnTouchOutside(false)
    }
}
