/*
 * Builds QR code bitmaps that carry camera network settings: an access point with dynamic DNS, a
 * variant of it with a fixed model code, and an access point SSID with addressing details. Each
 * public builder formats its fields as newline-terminated lines that start with a model code and a
 * format code. It logs a copy with the passwords replaced by "*", then passes the text to
 * createQrCode. createQrCode flips every bit of each UTF-8 byte, adds a header line and hands the
 * result to encode, which draws the ZXing matrix as black and white pixels. The model code comes
 * from comparing the camera version with integer resources read through ctx.
 */
package com.renvetro.everio_sync_v4

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log

import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

import kotlin.experimental.inv

class QrCode(context: Context) {

    /**
     * Nullable: when it is null, getStringModelFromCamVer skips every comparison and returns
     * "0003".
     */
    var ctx: Context? = context

    fun makeAccessPointDdnsQr(
        camVer: Int,
        password: String,
        httpPort: Int,
        ddnsValid: Int,
        ddnsUserName: String,
        ddnsPassword: String,
        upnpValid: Int
    ): Bitmap? {
        val rawString = "%s\n%s\n%s\n%d\n%d\n%s\n%s\n%d\n".format(getStringModelFromCamVer(camVer), "0002", password, httpPort, ddnsValid, ddnsUserName, ddnsPassword, upnpValid)
        Log.d("before qr:", "%s\n%s\n%s\n%d\n%d\n%s\n%s\n%d\n".format(getStringModelFromCamVer(camVer), "0002", "*", httpPort, ddnsValid, ddnsUserName, "*", upnpValid))

        // 暗号化ありUTF8
        return createQrCode(rawString, 300, 300)

    }

    /**
     * Unlike makeAccessPointDdnsQr, the model line is fixed at "0001", the format line is "0003"
     * and there is no ddnsValid line.
     */
    fun makeAccessPointDdnsQrForC3z(
        password: String,
        httpPort: Int,
        ddnsUserName: String,
        ddnsPassword: String,
        upnpValid: Int
    ): Bitmap? {
        val rawString =
            "%s\n%s\n%s\n%d\n%s\n%s\n%d\n".format("0001", "0003", password, httpPort, ddnsUserName, ddnsPassword, upnpValid)
        Log.d("before qr:", "%s\n%s\n%s\n%d\n%s\n%s\n%d\n".format("0001", "0003", "*", httpPort, ddnsUserName, "*", upnpValid))

        // 暗号化ありUTF8
        return createQrCode(rawString, 300, 300)
    }

    /**
     * Adds the header line to the plain text and encodes it without bit flipping; any encoding
     * failure gives null.
     */
    private fun createQrCodeWithoutEncrypt(rawString: String, qrWidth: Int, qrHeight: Int): Bitmap? {
        var strEncoding: String
        val tempString = "JVCCAM00\n"

        strEncoding = tempString
        strEncoding += rawString

        return try {
            encode(strEncoding, qrWidth, qrHeight)
        } catch (e: Exception) {
            null
        }
    }

    fun makeAccessPointSsidQr(
        camVer: Int,
        info: AccessPointInfo
    ): Bitmap? {
        // 平文の文字列にした後、暗号化してQRコードにする

        val rawString = "%s\n%s\n%s\n%d\n%s\n%d\n%s\n%s\n%s\n%s\n%s\n".format(
            getStringModelFromCamVer(camVer),
            "0003",
            info.ssid,
            info.encryption,
            info.password,
            info.dhcp,
            info.ipaddr,
            info.subnet,
            info.gateway,
            info.primaryDns,
            info.secondaryDns
        )
        Log.d("before qr:", "%s\n%s\n%s\n%d\n%s\n%d\n%s\n%s\n%s\n%s\n%s\n".format(getStringModelFromCamVer(camVer), "0003",
            info.ssid, info.encryption, "*", info.dhcp, info.ipaddr, info.subnet, info.gateway, info.primaryDns, info.secondaryDns))

        // 暗号化ありUTF8
        return createQrCode(rawString, 300, 300)


    }

    private fun createQrCode(rawString: String, qrWidth: Int, qrHeight: Int): Bitmap? {
        var strEncoding = ""
        val tempString = "JVCCAM01\n"

        // 暗号化 (UTF-8の各バイトをビット反転)
        if (rawString.isNotEmpty()) {
            // toByteArray uses UTF-8, so a non-ASCII character becomes several bytes and each byte
            // is flipped on its own.
            val arr = rawString.toByteArray()
            for (tmp in arr) {
                // Example: 'A' is byte 0x41, inv gives 0xBE (signed -66), and masking with 0xFF
                // gives 190, so U+00BE is appended. The mask keeps every code point in 0..255 and
                // stops negative values from reaching toChars.
                strEncoding += String(Character.toChars((tmp.inv()).toInt() and 0xFF))
            }
        }

        // The header line stays unflipped in front of the flipped payload.
        strEncoding = tempString + strEncoding

        // Any exception while encoding, such as content too long for a QR code, comes back as a
        // null bitmap.
        return try {
            encode(strEncoding, qrWidth, qrHeight)
        } catch(e: Exception) {
            null
        }
    }

    private fun encode(contents: String, width: Int, height: Int): Bitmap {

        val matrix: BitMatrix = QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, width, height)

        // The bitmap takes its size from the matrix, not from width and height, so the pixel array
        // must match the matrix.
        val pixels = IntArray(matrix.width * matrix.height)
        var offset: Int
        for (y in 0..matrix.height - 1) {
            // Row-major layout: the row stride is matrix.width, the same stride passed to
            // setPixels.
            offset = y * matrix.width
            for (x in 0..matrix.width - 1) {
                pixels[offset + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, matrix.width, 0, 0, matrix.width, matrix.height)
        return bitmap
    }

    /**
     * C3Z maps to "0001", C6B and C7B map to "0002", and C8B, any version that does not match, or
     * a null ctx all give "0003".
     */
    private fun getStringModelFromCamVer(camVer: Int): String {
        val cam3z: Int? = ctx?.resources?.getInteger(R.integer.camera_version_C3Z)
        if (ctx != null && cam3z != null && camVer == cam3z) {
            return "0001"
        } else if (ctx != null && ctx?.resources?.getInteger(R.integer.camera_version_C6B) != null
            && camVer == ctx?.resources?.getInteger(R.integer.camera_version_C6B)
        ) {
            return "0002"
        } else if (ctx != null && ctx?.resources?.getInteger(R.integer.camera_version_C7B) != null
            && camVer == ctx?.resources?.getInteger(R.integer.camera_version_C7B)
        ) {
            return "0002"
        } else if (ctx != null && ctx?.resources?.getInteger(R.integer.camera_version_C8B) != null
            && camVer == ctx?.resources?.getInteger(R.integer.camera_version_C8B)
        ) {
            return "0003"
        }
        return "0003"
    }
}
