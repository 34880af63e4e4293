/*
 * Collects the settings for one Wi-Fi access point on a form, checks them, and passes them on as
 * an AccessPointInfo. onViewCreated wires up the DHCP and encryption spinners, the description
 * toggle and the help icons. When the footer's right button is pressed, rightButtonClicked runs
 * checkInputData on the SSID and password and checkHiddenInputData on the static address block.
 * Each check writes its own error labels into the view. Only when both checks pass are the fields
 * read, packed into a Bundle under "AP", and handed to the hosting activity. The listeners and
 * checks look up their widgets through getView() on every call, so they rely on the view existing
 * at that moment.
 */
package com.renvetro.everio_sync_v4

import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import java.util.regex.Pattern

/**
 * Footer callbacks arrive through CommonFooterInterface. rightButtonClicked always returns false
 * and leftButtonClicked always returns true, so the caller gets the same answer whatever the
 * validation outcome.
 */
class AccessPointRegisterInputFragment : Fragment(),CommonFooterInterface {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_access_point_register_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keeps this fragment object across activity recreation, such as rotation. The view is
        // still rebuilt each time, so all the listeners below are attached again on every
        // onViewCreated.
        retainInstance = true

        //region DHCPのSpinner
        val dhcpSpinner = getView().findViewById(R.id.dhcp) as Spinner
        // Position 0 hides the static address block belongDhcp and position 1 shows it.
        // checkHiddenInputData uses the same position 1 to decide whether that block is validated.
        dhcpSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                Log.d("selected ", position.toString() + ":id=" + id.toString())
                // Any position other than 0 or 1 leaves the block's visibility unchanged.
                when (position) {
                    0 -> {
                        val belongDhcp = getView().findViewById(R.id.belongDhcp) as LinearLayout
                        belongDhcp.visibility = View.GONE
                    }

                    1 -> {
                        val belongDhcp = getView().findViewById(R.id.belongDhcp) as LinearLayout
                        belongDhcp.visibility = View.VISIBLE
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        //endregion

        //region Descriptionのボタン
        val descriptionButton = getView().findViewById(R.id.toggleDescription) as Button
        // The button label follows the panel state: SS580 while the panel is hidden and SS608
        // while it is shown. rightButtonClicked sets the shown state the same way, so the two stay
        // in step.
        descriptionButton.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                val descriptionView = getView().findViewById(R.id.description) as LinearLayout
                if(descriptionView.visibility == View.VISIBLE){
                    // 表示されている場合なので非表示にする
                    val targetView = getView().findViewById(R.id.description) as LinearLayout
                    targetView.visibility = View.GONE
                    val hideButton = getView().findViewById(R.id.toggleDescription) as Button
                    hideButton.text = getString(R.string.SS580)
                }else{
                    // 非表示の場合なので表示にする
                    val targetView = getView().findViewById(R.id.description) as LinearLayout
                    targetView.visibility = View.VISIBLE
                    val depButton = getView().findViewById(R.id.toggleDescription) as Button
                    depButton.text = getString(R.string.SS608)
                }
            }
        })
        //endregion

        //region ヘルプ画像のリスナ
        val imageSSID = getView().findViewById(R.id.ssidHelp) as ImageView
        // Each help icon opens a MessageDialogFragment built from a pair of string resources. This
        // listener is a lambda, so plain this already refers to the fragment. The anonymous
        // objects below need this@AccessPointRegisterInputFragment instead.
        imageSSID.setOnClickListener(View.OnClickListener {
            // let only binds the fragment manager as it for show(). Every help dialog uses the
            // same tag, "TAG".
            fragmentManager.let {
                MessageDialogFragment.newInstance(
                    this,
                    getString(R.string.HS0018),
                    getString(R.string.HS0017)
                ).show(it, "TAG")
            }
        })
        val imageEncryption = getView().findViewById(R.id.encryptionHelp) as ImageView
        imageEncryption.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragmentManager.let {
                    MessageDialogFragment.newInstance(
                        this@AccessPointRegisterInputFragment,
                        getString(R.string.HS0019),
                        getString(R.string.HS0020)
                    ).show(it, "TAG")
                }
            }
        })
        val imageDHCP = getView().findViewById(R.id.dhcpHelp) as ImageView
        imageDHCP.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragmentManager.let {
                    MessageDialogFragment.newInstance(
                        this@AccessPointRegisterInputFragment,
                        getString(R.string.HS0021),
                        getString(R.string.HS0022)
                    ).show(it, "TAG")
                }
            }
        })
        val imagePassword = getView().findViewById(R.id.passwordHelp) as ImageView
        imagePassword.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragmentManager.let {
                    MessageDialogFragment.newInstance(
                        this@AccessPointRegisterInputFragment,
                        getString(R.string.HS0023),
                        getString(R.string.HS0024)
                    ).show(it, "TAG")
                }
            }
        })
        val imageIpaddress = getView().findViewById(R.id.ipaddressHelp) as ImageView
        imageIpaddress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragmentManager.let {
                    MessageDialogFragment.newInstance(
                        this@AccessPointRegisterInputFragment,
                        getString(R.string.HS0025),
                        getString(R.string.HS0026)
                    ).show(it, "TAG")
                }
            }
        })
        val imageSubnetmask = getView().findViewById(R.id.subnetmaskHelp) as ImageView
        imageSubnetmask.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragmentManager.let {
                    MessageDialogFragment.newInstance(
                        this@AccessPointRegisterInputFragment,
                        getString(R.string.HS0027),
                        getString(R.string.HS0028)
                    ).show(it, "TAG")
                }
            }
        })
        val imageGateway = getView().findViewById(R.id.gatewayHelp) as ImageView
        imageGateway.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragmentManager.let {
                    MessageDialogFragment.newInstance(
                        this@AccessPointRegisterInputFragment,
                        getString(R.string.HS0029),
                        getString(R.string.HS0030)
                    ).show(it, "TAG")
                }
            }
        })
        val imagePrimaryDns = getView().findViewById(R.id.primaryDnsHelp) as ImageView
        imagePrimaryDns.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragmentManager.let {
                    MessageDialogFragment.newInstance(
                        this@AccessPointRegisterInputFragment,
                        getString(R.string.HS0031),
                        getString(R.string.HS0032)
                    ).show(it, "TAG")
                }
            }
        })
        val imageSecondaryDns = getView().findViewById(R.id.secondaryDnsHelp) as ImageView
        imageSecondaryDns.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragmentManager.let {
                    MessageDialogFragment.newInstance(
                        this@AccessPointRegisterInputFragment,
                        getString(R.string.HS0033),
                        getString(R.string.HS0034)
                    ).show(it, "TAG")
                }
            }
        })

        //endregion

        //region 暗号方式のSpinner
        val encryptionAdapter = ArrayAdapter<String>(activity,R.layout.spinner_item,resources.getStringArray(R.array.encryption))
        // The closed spinner and its open drop-down list use different item layouts.
        encryptionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        val spinnerEncryption = getView().findViewById(R.id.encryption) as Spinner
        // ArrayAdapter reports an item's position as its id. So the selectedItemId read later for
        // this spinner is the index into R.array.encryption.
        spinnerEncryption.adapter = encryptionAdapter
        if (resources.getStringArray(R.array.encryption).size >= 0) {
            // Selects the first entry equal to "WPA2". The adapter was built from the same array,
            // so index i is also the spinner position. If no entry matches, the spinner keeps its
            // default first item.
            var i = 0
            while (i < resources.getStringArray(R.array.encryption).size) {
                if (resources.getStringArray(R.array.encryption)[i] == "WPA2") {
                    val encryptionSpinner =
                        getView().findViewById(R.id.encryption) as Spinner
                    encryptionSpinner.setSelection(i)
                    break
                }
                i++
            }
        }
        //endregion

    }

    /**
     * Both checks run before any branching, so every error label is refreshed in one press, even
     * when the SSID already fails. There are three outcomes: move on with the data, open the
     * description panel when only the address block failed, or stay put with the error labels
     * showing.
     */
    override fun rightButtonClicked():Boolean {
        val dataBundle = Bundle()


        val dhcpSpinner = getView().findViewById(R.id.dhcp) as Spinner
        // The DHCP flag is the inverse of the selected id. Id 0 gives 1 and any other id gives 0.
        // For example, choosing the entry that shows the address block sends dhcp = 0 along with
        // the typed addresses.
        val dhcpInt : Int = dhcpSpinner.selectedItemId.toInt()
        var dhcp : Int = 1
        if(dhcpInt == 0){
            dhcp = 1
        }else{
            dhcp = 0
        }

        val inputSsid : Boolean = checkInputData()
        val inputSsidHidden : Boolean = checkHiddenInputData()

        val encryptionSpinner = getView().findViewById(R.id.encryption) as Spinner
        // Converts the spinner index into the code stored in AccessPointInfo: 0 becomes 2, 1
        // becomes 3, and 2 becomes 0. Index 2 is also the entry for which checkInputData skips the
        // password. Any other index passes through unchanged.
        var encryptInt : Int = encryptionSpinner.selectedItemId.toInt()
        when(encryptInt){
            0 -> {encryptInt = 2}
            1 -> {encryptInt = 3}
            2 -> {encryptInt = 0}
        }

        // If the SSID or password fails, nothing more happens here. The form stays as it is, with
        // the labels set by checkInputData.
        if(inputSsid){
            if(inputSsidHidden){

                val ssidEdit = getView().findViewById(R.id.ssid) as EditText
                val ssid = ssidEdit.text.toString()

                val passwordEdit = getView().findViewById(R.id.password) as EditText
                val password = passwordEdit.text.toString()

                val ipaddressEdit = getView().findViewById(R.id.ipaddress) as EditText
                val ipaddress = ipaddressEdit.text.toString()

                val subnetmaskEdit = getView().findViewById(R.id.subnetmask) as EditText
                val subnetmask = subnetmaskEdit.text.toString()

                val gatewayEdit = getView().findViewById(R.id.gateway) as EditText
                val gateway = gatewayEdit.text.toString()

                val primaryDnsEdit = getView().findViewById(R.id.primaryDns) as EditText
                val primaryDns = primaryDnsEdit.text.toString()

                val secondaryDnsEdit = getView().findViewById(R.id.secondaryDns) as EditText
                val secondaryDns = secondaryDnsEdit.text.toString()



                // Every field is read as typed, whatever the spinners say. With DHCP at position
                // 0, the address strings are whatever the hidden fields hold, possibly empty. The
                // same applies to the password when no encryption is chosen.
                val accessPointInfo = AccessPointInfo(ssid,encryptInt,password,dhcp, ipaddress, subnetmask, gateway, primaryDns, secondaryDns)

                // putSerializable requires AccessPointInfo to be Serializable. The receiver reads
                // the object back under the key "AP".
                dataBundle.putSerializable("AP", accessPointInfo)

                (activity as? InternalButtonInterface)?.onNextFragmentRequest(dataBundle, KindList.AP_INFO)
            }else{
                // Only the address check failed here, so the panel is opened and its button gets
                // SS608, matching the shown state the toggle uses.
                val descriptionView = getView().findViewById(R.id.description) as LinearLayout
                descriptionView.visibility = View.VISIBLE
                val hideButton = getView().findViewById(R.id.toggleDescription) as Button
                hideButton.text = getString(R.string.SS608)
            }
        }
        // Returns false in every branch. Moving to the next screen happens only through
        // onNextFragmentRequest above.
        return false
    }

    override fun leftButtonClicked():Boolean {
        // Does no local work and always returns true to the footer caller.
        return true
    }

    /**
     * Hides the soft keyboard and drops focus when the fragment stops, so the keyboard is not left
     * open over whatever comes next. view is null before the view is created and after it is
     * destroyed, hence the check.
     */
    override fun onStop() {
        super.onStop()
        if(view != null){
            val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.hideSoftInputFromWindow(view!!.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
            view!!.clearFocus()
        }
    }

    /**
     * The SSID is always checked. The password is checked only when the encryption index is not 2.
     * Each field shows at most one message: SS769 when empty, SS624 for a password length out of
     * range, and SS771 for characters checkValidString rejects. A passing field hides its label.
     * Checking continues after a failure so that every label is updated, and the result is false
     * if any field failed.
     */
    private fun checkInputData():Boolean{
        var canNext = true
        // SSIDのチェック
        // 空白チェック
        if(getView().findViewById<EditText>(R.id.ssid).length() == 0){
            // エラー表示
            val ssidError = getView().findViewById<TextView>(R.id.ssidError)
            ssidError.visibility = View.VISIBLE
            val errorSsid = getView().findViewById<TextView>(R.id.ssidError)
            errorSsid.text = getString(R.string.SS769)
            canNext = false
        }else{
            val ssidPattern = getView().findViewById<EditText>(R.id.ssid).text.toString()
            if(checkValidString(ssidPattern)){
                val ssidError = getView().findViewById<TextView>(R.id.ssidError)
                ssidError.visibility = View.GONE
            }else{
                //不正値エラー
                val ssidError = getView().findViewById<TextView>(R.id.ssidError)
                ssidError.visibility = View.VISIBLE
                val errorSsid = getView().findViewById<TextView>(R.id.ssidError)
                errorSsid.text = getString(R.string.SS771)
                canNext = false
            }
        }

        val encryptSpinner = getView().findViewById<Spinner>(R.id.encryption)
        // Index 2 is the entry that rightButtonClicked maps to encryption code 0. While it is
        // selected, the password field and its label are not touched at all.
        if(encryptSpinner.selectedItemId.toInt() != 2){
            // NONE以外の場合だけチェックする
            // パスワードのチェック
            if(getView().findViewById<EditText>(R.id.password).length() == 0){
                val passwordError = getView().findViewById<TextView>(R.id.passwordError)
                passwordError.visibility = View.VISIBLE
                val errorPassword = getView().findViewById<TextView>(R.id.passwordError)
                errorPassword.text = getString(R.string.SS769)
                canNext = false
            }else if(getView().findViewById<EditText>(R.id.password).length() < 8 || getView().findViewById<EditText>(R.id.password).length() > 63){
                val passwordError = getView().findViewById<TextView>(R.id.passwordError)
                passwordError.visibility = View.VISIBLE
                val errorPassword = getView().findViewById<TextView>(R.id.passwordError)
                errorPassword.text = getString(R.string.SS624)
                canNext = false
            }else{
                val passwordPattern = getView().findViewById<EditText>(R.id.password).text.toString()
                if(checkValidString(passwordPattern)){
                    val passwordError = getView().findViewById<TextView>(R.id.passwordError)
                    passwordError.visibility = View.GONE
                }else{
                    // 不正値のエラー
                    val passwordError = getView().findViewById<TextView>(R.id.passwordError)
                    passwordError.visibility = View.VISIBLE
                    val errorPassword = getView().findViewById<TextView>(R.id.passwordError)
                    errorPassword.text = getString(R.string.SS771)
                    canNext = false
                }
            }
        }
        return canNext
    }


    /**
     * Validates the static address fields only when the DHCP spinner is at position 1. Otherwise
     * it returns true without touching any label. IP address, subnet mask, gateway and primary DNS
     * are required: an empty field shows SS769 and anything checkIpaddress rejects shows SS770.
     * Every field is checked so that all labels refresh.
     */
    private fun checkHiddenInputData() : Boolean{
        var canNext = true
        // 追加情報の項目をチェックする
        val dhcpSpinner : Spinner = getView().findViewById(R.id.dhcp)
        val dhcpInt = dhcpSpinner.selectedItemPosition
        // This reads selectedItemPosition, while rightButtonClicked reads selectedItemId of the
        // same spinner to build the dhcp flag.
        if(dhcpInt == 1){

            //　IP
            if(getView().findViewById<EditText>(R.id.ipaddress).length() == 0){
                val ipaddressError = getView().findViewById<TextView>(R.id.ipaddressError)
                ipaddressError.visibility = View.VISIBLE
                val errorIpaddress = getView().findViewById<TextView>(R.id.ipaddressError)
                errorIpaddress.text = getString(R.string.SS769)
                canNext = false
            }else{
                // エラー以外の場合
                val ipaddress = getView().findViewById<EditText>(R.id.ipaddress)
                if(checkIpaddress(ipaddress.text.toString())){
                    // 不正値ではない場合
                    val ipaddressError = getView().findViewById<TextView>(R.id.ipaddressError)
                    ipaddressError.visibility = View.GONE
                }else{
                    // 不正値エラー
                    val ipaddressError = getView().findViewById<TextView>(R.id.ipaddressError)
                    ipaddressError.visibility = View.VISIBLE
                    val errorIpaddress = getView().findViewById<TextView>(R.id.ipaddressError)
                    errorIpaddress.text = getString(R.string.SS770)
                    canNext = false
                }
            }

            //　サブネットマスク
            if(getView().findViewById<EditText>(R.id.subnetmask).length() == 0){
                val ipaddressError = getView().findViewById<TextView>(R.id.subnetmaskError)
                ipaddressError.visibility = View.VISIBLE
                val errorSubnetmask = getView().findViewById<TextView>(R.id.subnetmaskError)
                errorSubnetmask.text = getString(R.string.SS769)
                canNext = false
            }else{
                // The subnet mask goes through the same dotted-quad check as the addresses. So any
                // four octets from 0 to 255 pass, for example 255.0.255.0.
                val ipaddress = getView().findViewById<EditText>(R.id.subnetmask)
                if(checkIpaddress(ipaddress.text.toString())){
                    // 不正値ではない場合
                    val ipaddressError = getView().findViewById<TextView>(R.id.subnetmaskError)
                    ipaddressError.visibility = View.GONE
                }else{
                    // 不正値エラー
                    val ipaddressError = getView().findViewById<TextView>(R.id.subnetmaskError)
                    ipaddressError.visibility = View.VISIBLE
                    val errorSubnetmask = getView().findViewById<TextView>(R.id.subnetmaskError)
                    errorSubnetmask.text = getString(R.string.SS770)
                    canNext = false
                }
            }

            //　ゲートウェイ
            if(getView().findViewById<EditText>(R.id.gateway).length() == 0){
                val ipaddressError = getView().findViewById<TextView>(R.id.gatewayError)
                ipaddressError.visibility = View.VISIBLE
                val errorGateway = getView().findViewById<TextView>(R.id.gatewayError)
                errorGateway.text = getString(R.string.SS769)
                canNext = false
            }else{
                val ipaddress = getView().findViewById<EditText>(R.id.gateway)
                if(checkIpaddress(ipaddress.text.toString())){
                    // 不正値ではない場合
                    val ipaddressError = getView().findViewById<TextView>(R.id.gatewayError)
                    ipaddressError.visibility = View.GONE
                }else{
                    // 不正値エラー
                    val ipaddressError = getView().findViewById<TextView>(R.id.gatewayError)
                    ipaddressError.visibility = View.VISIBLE
                    val errorGateway = getView().findViewById<TextView>(R.id.gatewayError)
                    errorGateway.text = getString(R.string.SS770)
                    canNext = false
                }
            }

            //　プライマリDNS
            if(getView().findViewById<EditText>(R.id.primaryDns).length() == 0){
                val ipaddressError = getView().findViewById<TextView>(R.id.primaryDnsError)
                ipaddressError.visibility = View.VISIBLE
                val errorPrimaryDns = getView().findViewById<TextView>(R.id.primaryDnsError)
                errorPrimaryDns.text = getString(R.string.SS769)
                canNext = false
            }else{
                val ipaddress = getView().findViewById<EditText>(R.id.primaryDns)
                if(checkIpaddress(ipaddress.text.toString())){
                    // 不正値ではない場合
                    val ipaddressError = getView().findViewById<TextView>(R.id.primaryDnsError)
                    ipaddressError.visibility = View.GONE
                }else{
                    // 不正値エラー
                    val ipaddressError = getView().findViewById<TextView>(R.id.primaryDnsError)
                    ipaddressError.visibility = View.VISIBLE
                    val errorPrimaryDns = getView().findViewById<TextView>(R.id.primaryDnsError)
                    errorPrimaryDns.text = getString(R.string.SS770)
                    canNext = false
                }
            }

            //　セカンダリDNS
            if(getView().findViewById<EditText>(R.id.secondaryDns).length() > 0){
                val ipaddress = getView().findViewById<EditText>(R.id.secondaryDns)
                if(checkIpaddress(ipaddress.text.toString())){
                    // 不正値ではない場合
                    val ipaddressError = getView().findViewById<TextView>(R.id.secondaryDnsError)
                    ipaddressError.visibility = View.GONE
                }else{
                    // 不正値エラー
                    val ipaddressError = getView().findViewById<TextView>(R.id.secondaryDnsError)
                    ipaddressError.visibility = View.VISIBLE
                    val errorSecondaryDns = getView().findViewById<TextView>(R.id.secondaryDnsError)
                    errorSecondaryDns.text = getString(R.string.SS770)
                    canNext = false
                }
            }
        }
        return canNext
    }


    /**
     * Accepts 1 to 64 characters, all drawn from the class: ASCII letters, digits, space and the
     * listed punctuation, including backslash and dollar. Inside the class, ",-/" is a range from
     * comma to slash, which also admits '-' and '.'. matches() requires the whole string to fit.
     * So "Home AP-2" passes, "café" fails on é, and a 65-character string fails on the length
     * bound.
     */
    private fun checkValidString(ssid: String):Boolean {
        val ptn = Pattern.compile("[\"A-Z0-9a-z!\\\\#\$%&'()*+,-/:;<=>?^_`{|}~ @.\\[\\]]{1,64}")
        val ma = ptn.matcher(ssid)
        return ma.matches()
    }
    private fun checkIpaddress(ipaddress:String) : Boolean{
        val ptn = Pattern.compile("^(([1-9]?[0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([1-9]?[0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$")
        val ma = ptn.matcher(ipaddress)
        if(ma.matches()){
            return true
        }
        return false
    }
}
