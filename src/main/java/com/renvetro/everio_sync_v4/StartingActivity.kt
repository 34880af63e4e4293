/*
 * Hosts StartingFragment, passing it the KEY_TO and KEY_FROM extras from the launching Intent as
 * fragment arguments, and keeps the screen awake through IgnoreSleep. Pressing back opens
 * TopScreenActivity and finishes this activity.
 */
package com.renvetro.everio_sync_v4

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class StartingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starting)
        val to = intent.getStringExtra(StartingActivity.KEY_TO)
        val from = intent.getStringExtra(StartingActivity.KEY_FROM)
        CameraConnection.setPreferenceContext(applicationContext)
        //initial call?
        if (savedInstanceState == null) {
            //ベース作成
            val bundle = Bundle()
            // This block is skipped when savedInstanceState is non-null, because the fragment
            // manager then restores the fragment and its arguments; replacing it again would add a
            // second back-stack entry.
            bundle.putString(KEY_TO, to)
            bundle.putString(KEY_FROM, from)
            //画面遷移実行
            val toStart = StartingFragment()
            toStart.arguments = bundle
            //画面飛ばし実行
            supportFragmentManager.beginTransaction()
                    .replace(
                            R.id.base,
                            toStart
                    ).addToBackStack("REGISTRATION_INPUT").commit()
        }

        IgnoreSleep(this).setSleep()
    }

    companion object {
        /**
         * Each key is the class name plus a suffix, for example BASE + "key_to", so these extra
         * names do not clash with keys from other classes.
         */
        val BASE = StartingActivity::class.java.name
        //KEY
        @JvmStatic
        val KEY_TO = BASE + "key_to"
        @JvmStatic
        val MONITOR = BASE + "monitor"
        @JvmStatic
        val INDEX = BASE + "index"
        @JvmStatic
        val ERROR = BASE + "error"
        @JvmStatic
        val KEY_FROM = BASE + "key_from"
        @JvmStatic
        val TOP = BASE + "top"
        @JvmStatic
        val GUIDE = BASE + "guide"
    }

    //バックボタン処理
    override fun onBackPressed() {
        // super pops the back stack first; the top screen is then started and this activity
        // finishes, so it does not stay underneath.
        super.onBackPressed()
        //アプリ頭に戻す
        val intent = Intent(applicationContext, TopScreenActivity::class.java)
        startActivity(intent)
        //自身は終了
        finish()
    }
}
