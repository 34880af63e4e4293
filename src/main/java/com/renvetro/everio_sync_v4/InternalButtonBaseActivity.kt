/*
 * Provides a base activity whose footer left and right image buttons are handled by the fragment
 * currently shown in the base container. On a tap, the activity asks that fragment through
 * CommonFooterInterface. It then calls the nextState or prevState hook only when the fragment
 * returns true. Subclasses override these hooks to perform the move. The hardware back key and
 * onPrevFragmentRequest both go straight to prevState, without asking the fragment.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * フラグメントの右、左ボタン押下を、
 * 各フラグメントで対応するようにしたアクティビティのベースクラス
 */
open class InternalButtonBaseActivity : AppCompatActivity(), InternalButtonInterface {

    override fun onPrevFragmentRequest() {
        prevState()
    }
    override fun onNextFragmentRequest() { TODO("not implemented") }

    override fun onInternalButtonClicked(id: Int) { TODO("not implemented") }

    override fun onNextFragmentRequest(data: Bundle, kind: KindList) { TODO("not implemented") }

    /**
     * The title is written into the layout's own titleBar TextView, so this only works after
     * onCreate has called setContentView.
     */
    override fun setTitle(t: CharSequence) {
        val titleBar = findViewById<TextView>(R.id.titleBar)
        titleBar.text = t.toString()
    }

    /* hook */
    open fun nextState() {}
    open fun prevState() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_internal_button_base)
        val toolBar = findViewById<Toolbar>(R.id.tool_bar)
        // The toolbar's navigation icon is removed so that only the footer buttons drive
        // navigation.
        toolBar.navigationIcon = null

        // Fragments that do not implement CommonFooterInterface make this tap do nothing; a false
        // return also keeps the current state.
        findViewById<ImageButton>(R.id.rightButton).setOnClickListener {
            val currentFragment = fragmentManager.findFragmentById(R.id.base)
            Log.d("onRightButton", currentFragment.toString())
            if (currentFragment is CommonFooterInterface) {
                val isNext = currentFragment.rightButtonClicked()
                if (isNext) {
                    nextState()
                }
            }
        }
        findViewById<ImageButton>(R.id.leftButton).setOnClickListener {
            val currentFragment = fragmentManager.findFragmentById(R.id.base)
            Log.d("onLeftButton",currentFragment.toString())
            if (currentFragment is CommonFooterInterface) {
                val isBack = currentFragment.leftButtonClicked()
                if (isBack) {
                    prevState()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A new IgnoreSleep is made and setSleep called on every resume, not just the first.
        val ignore = IgnoreSleep(this)
        ignore.setSleep()
    }

    /**
     * Back skips super.onKeyDown and is redirected to prevState, so the fragment's
     * leftButtonClicked is not consulted here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode){
            KeyEvent.KEYCODE_BACK -> {
                prevState()
                return false
            }
            else -> {
                return super.onKeyDown(keyCode, event)
            }
        }
    }
}
