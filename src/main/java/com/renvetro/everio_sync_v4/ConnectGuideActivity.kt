package com.renvetro.everio_sync_v4

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton

class ConnectGuideActivity : InternalButtonBaseActivity() {
    var BASE : String = ConnectGuideActivity::class.java.name
    val KEY_FROM = BASE + "key_from"
    val TOPGUIDE = BASE + "topguide"
    val ERROR = BASE + "error"

    private var state : STATE = STATE.TOP
    enum class STATE {
        TOP,
    }

    override fun onInternalButtonClicked(id : Int) {
        when(id) {
            R.id.Outdoor -> startActivity(Intent(applicationContext , OutdoorConnectionActivity::class.java))
            R.id.Indoor -> startActivity(Intent(applicationContext , IndoorConnectionRegisterActivity::class.java))
            R.id.Direct -> startActivityForResult(Intent(applicationContext , ConnectGuideDirectActivity::class.java) , 0)
            R.id.connect_guide_top_back -> {
                startActivity(Intent(applicationContext , TopScreenActivity::class.java))
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageButton>(R.id.rightButton).visibility = View.INVISIBLE

        if (savedInstanceState == null) {
            val frag = ConnectGuideTopFragment()
            fragmentManager.beginTransaction()
                    .replace(R.id.base , frag)
                    .commit()
        }
    }

    override fun prevState() {
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putSerializable("Status" , state)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0) {
            if (resultCode != Activity.RESULT_CANCELED) {
                finish()
            }
        }
    }

}
