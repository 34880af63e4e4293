package com.renvetro.everio_sync_v4

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class ConnectGuideActivity : Activity() {
    var BASE : String = ConnectGuideActivity::class.java.name
    val KEY_FROM = BASE + "key_from"
    val TOPGUIDE = BASE + "topguide"
    val ERROR = BASE + "error"

    private var state : STATE = STATE.TOP
    enum class STATE {
        TOP,
    }

    fun onInternalButtonClicked(id : Int) {
        when(id) {
            R.id.outdoorGuideButton -> startActivity(Intent(applicationContext , OutdoorConnectionActivity::class.java))
            R.id.indoorGuideButton -> startActivity(Intent(applicationContext , IndoorConnectionRegisterActivity::class.java))
            R.id.directGuideButton -> startActivityForResult(Intent(applicationContext , ConnectGuideDirectActivity::class.java) , 0)
            R.id.complete -> {
                startActivity(Intent(applicationContext , TopScreenActivity::class.java))
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monitor)

        if (savedInstanceState == null) {
            val frag = ConnectGuideTopFragment()
            fragmentManager.beginTransaction()
                    .replace(R.id.base , frag)
                    .commit()
        }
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
