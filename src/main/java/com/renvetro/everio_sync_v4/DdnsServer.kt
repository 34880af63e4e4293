/*
 * Runs a cookie-and-token web session against a remote server through Retrofit and RxJava, and
 * reports each outcome to the caller fragment. Each public request stores its inputs in fields and
 * then calls changeLocale. changeLocale fetches a page for a session cookie and an
 * authenticity_token. switchLocale then posts the chosen locale with them and hands this object
 * and the NEXT_STEP to SwitchLocaleResponseConsumer. The later steps (getTosProc,
 * registerDdnsProc, getDdnsAddressProc) read cookie, token and the stored inputs, so they rely on
 * that sequence having filled them. Requests run on the io scheduler, and results arrive on the
 * main thread as DdnsServerResult objects passed to onDdnsResult.
 */
package com.renvetro.everio_sync_v4

import android.annotation.SuppressLint
import android.app.Fragment
import android.os.Build
import android.util.Log

import com.renvetro.everio_sync_v4.DdnsServerResult.DDNS_KIND
import com.renvetro.everio_sync_v4.DdnsServerResult.DDNS_SERVER_RESULT

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.Locale

import org.jsoup.Jsoup
import org.jsoup.examples.HtmlToPlainText

import retrofit2.HttpException

/**
 * Constructor arguments are copied into the mutable caller and kind fields in init; kind is copied
 * into the results built here so the receiver can tell which flow answered.
 */
class DdnsServer(caller: Fragment, kind: DDNS_KIND) {

    /**
     * Carries the requested operation through the asynchronous locale switch, since every public
     * request runs changeLocale first; IS_SIGN_UP also fixes the locale to "ja-jp".
     */
    enum class NEXT_STEP {
        CONFIRM_ADDRESS,
        REGISTER,
        TOS,
        IS_SIGN_UP
    }

    internal var caller: Fragment
    var kind: DDNS_KIND
    val server: ServerAPI
    private val nonRedirectServer: ServerAPI
    /**
     * Holds only the most recently started chain; a new assignment replaces the reference without
     * disposing the old one.
     */
    var subscription: Disposable? = null
    /**
     * Session cookie kept as name=value: a header "_s=abc; path=/; HttpOnly" is split on ";" and
     * becomes "_s=abc", which later requests send back.
     */
    var cookie: String? = null
    /**
     * authenticity_token value scraped from the last form page; switchLocale, signIn and
     * registerDdns post it, so it must be read before they run.
     */
    var token: String? = null
    /**
     * Inputs live in fields because the requests that use them run only after one or more
     * asynchronous hops.
     */
    var email: String = ""
    var password: String = ""
    var rePassword: String = ""
    var serialNo: String = ""

    init {
        this.server = WebUtilAPI.instance
        this.nonRedirectServer = NonRedirectWebUtilAPI.instance
        this.caller = caller
        this.kind = kind
    }

    /**
     * Disposes just the chain held in subscription; a null subscription makes this a no-op.
     */
    fun unsubscribe() {
        subscription?.dispose()
    }

    /**
     * Stores the form values and starts the shared locale sequence; the registration post itself
     * is made in registerDdnsProc.
     */
    fun registerDdns(email: String, serialNo: String, password: String, rePassword: String) {
        this.email = email
        this.serialNo = serialNo
        this.password = password
        this.rePassword = rePassword
        changeLocale(NEXT_STEP.REGISTER)
    }

    fun getDdnsAddress(email: String, password: String) {
        this.email = email
        this.password = password
        changeLocale(NEXT_STEP.CONFIRM_ADDRESS)
    }

    fun isSignUp(email: String, password: String) {
        this.email = email
        this.password = password
        changeLocale(NEXT_STEP.IS_SIGN_UP)
    }

    fun getTos() {
        changeLocale(NEXT_STEP.TOS)
    }

    @SuppressLint("CheckResult")
    fun getTosProc() {
        // Parses the body once per section and joins the plain text of the first indivittl and
        // indivi divs with a newline into result.message.
        subscription = server.getTos(cookie)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Any status other than 200 is reported as SERVER_SIDE_ERROR without parsing
                    // the body.
                    if (it.code() != 200) {
                        errorTrap(DDNS_SERVER_RESULT.SERVER_SIDE_ERROR, caller.getString(R.string.SS538))
                        return@subscribe
                    }
                    val converter = HtmlToPlainText()
                    val indiviTtl = Jsoup.parse(it.body()).select("div[id=indivittl]")
                    val indivittlText = converter.getPlainText(indiviTtl.firstOrNull())
                    val indiviHtml = Jsoup.parse(it.body()).select("div[id=indivi]")
                    val indiviText = converter.getPlainText(indiviHtml.firstOrNull())
                    val tos = indivittlText + '\n' + indiviText
                    val result = DdnsServerResult()
                    result.kind = kind
                    result.result = DDNS_SERVER_RESULT.OK
                    result.message = tos
                    (caller as? DdnsResultInterface)?.onDdnsResult(result)
                }, {
                    errorTrap(it)
                })
    }

    /**
     * Maps an exception to NETWORK_ERROR: IOException gets SS537, while HttpException and
     * IllegalArgumentException get SS538. Any other Throwable still sends a result, but none of
     * its fields are set here. The try also catches failures such as getString on a fragment that
     * is not attached, and in that case the callback is skipped.
     */
    internal fun errorTrap(error: Throwable?) {
        if (error == null) return
        Log.d("errorTrap1", error.message.toString())
        val result = DdnsServerResult()
        try {
            if (error is IOException) {
                result.kind = kind
                result.result = DDNS_SERVER_RESULT.NETWORK_ERROR
                result.message = caller.getString(R.string.SS537)
            }
            if (error is HttpException) {
                result.kind = kind
                result.result = DDNS_SERVER_RESULT.NETWORK_ERROR
                result.message = caller.getString(R.string.SS538)
            }
            if (error is IllegalArgumentException) {
                result.kind = kind
                result.result = DDNS_SERVER_RESULT.NETWORK_ERROR
                result.message = caller.getString(R.string.SS538)
            }
            (caller as? DdnsResultInterface)?.onDdnsResult(result)
        } catch (e: Exception) {
            Log.d("ddns errorTrap", "error")
        }
    }

    /**
     * Reports a failure judged from a response rather than an exception; unlike the other overload
     * it has no try, so a failing callback is not caught here.
     */
    internal fun errorTrap(errorKind: DDNS_SERVER_RESULT, errorString: String) {
        Log.d("errorTrap2", errorString)
        val result = DdnsServerResult()
        result.kind = kind
        result.result = errorKind
        result.message = errorString
        (caller as? DdnsResultInterface)?.onDdnsResult(result)
    }

    @SuppressLint("CheckResult")
    internal fun registerDdnsProc() {
        // This chain's Disposable is not stored in subscription, so unsubscribe() does not reach
        // it or its nested request.
        server.beforeSignUp(cookie)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code() != 200) {
                        errorTrap(DDNS_SERVER_RESULT.SERVER_SIDE_ERROR, caller.getString(R.string.SS538))
                        return@subscribe
                    }
                    // Takes the session cookie from this page; if no Set-Cookie header is present,
                    // cookie becomes null.
                    cookie = it.headers().get("Set-Cookie")?.split(";")?.first()
                    val tokenList = Jsoup.parse(it.body()).select("input[name=authenticity_token]")
                    val t = tokenList.firstOrNull()
                    if (null != t) {
                        token = t.`val`()
                    } else {
                        // Without a token the flow stops here and the caller receives no result.
                        return@subscribe
                    }
                    // Started inside the first callback so that it sends the cookie and token that
                    // were just read.
                    server.registerDdns("✓", token, email, serialNo, password, rePassword, cookie)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ response ->
                                val result = DdnsServerResult()
                                if (response.code() != 200) {
                                    errorTrap(DDNS_SERVER_RESULT.SERVER_SIDE_ERROR, caller.getString(R.string.SS538))
                                    return@subscribe
                                }
                                // A 200 response can still carry form errors: the first
                                // error_explanation div marks failure, and the inner HTML of its
                                // li items, which Jsoup joins with newlines, becomes the message.
                                val error = Jsoup.parse(response.body()).select("div[id=error_explanation]")
                                val errorElement = error.firstOrNull()
                                if (null != errorElement) {
                                    result.kind = kind
                                    result.result = DDNS_SERVER_RESULT.SERVER_SIDE_ERROR
                                    result.message = errorElement.select("li").html()
                                } else {
                                    // Keeps the old cookie when the response sets none;
                                    // result.cookie repeats the same choice and falls back to an
                                    // empty string when there is no header and cookie is null.
                                    cookie = response.headers().get("Set-Cookie")?.split(";")?.first() ?: cookie
                                    result.kind = kind
                                    result.result = DDNS_SERVER_RESULT.OK
                                    result.cookie = response.headers().get("Set-Cookie")?.split(";")?.first() ?: cookie.orEmpty()
                                }
                                (caller as? DdnsResultInterface)?.onDdnsResult(result)
                            }, {
                                errorTrap(it)
                            })
                }, {
                    errorTrap(it)
                })
    }

    @SuppressLint("CheckResult")
    fun getCompleteMessage(cookie: String) {
        subscription = server.getCompleteMessage(cookie)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code() != 200) {
                        errorTrap(DDNS_SERVER_RESULT.SERVER_SIDE_ERROR, caller.getString(R.string.SS538))
                        return@subscribe
                    }
                    val converter = HtmlToPlainText()
                    val head = Jsoup.parse(it.body()).select("div[id=contents]")
                    val completeMessage = converter.getPlainText(head.firstOrNull())
                    val result = DdnsServerResult()
                    result.kind = kind
                    result.result = DDNS_SERVER_RESULT.OK
                    result.message = completeMessage
                    (caller as? DdnsResultInterface)?.onDdnsResult(result)
                }, {
                    errorTrap(it)
                })
    }

    @SuppressLint("CheckResult")
    private fun switchLocale(locale: String, next: NEXT_STEP) {
        // Posts the locale with the cookie and token from changeLocale through the non-redirecting
        // client, passing this object and next on so the chosen step can continue.
        subscription = nonRedirectServer.switchLocale("✓", token, locale, cookie)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SwitchLocaleResponseConsumer(this, next), {
                    errorTrap(it)
                })
    }

    @SuppressLint("CheckResult")
    private fun changeLocale(next: NEXT_STEP) {
        // Examples: a default zh locale with script Hans gives "zh-CN" and Hant gives "zh-TW".
        // en_US gives "en" on API 21 and later, but "en-US" below that, where Locale.getScript is
        // unavailable. A zh_CN locale with no script tag gives just "zh".
        val locale =
            if (next == NEXT_STEP.IS_SIGN_UP) { "ja-jp" } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (Locale.getDefault().script == "Hans") {
                        Locale.getDefault().language + "-CN"
                    } else if (Locale.getDefault().script == "Hant") {
                        Locale.getDefault().language + "-TW"
                    } else {
                        Locale.getDefault().language
                    }
                } else {
                    Locale.getDefault().language + "-" + Locale.getDefault().country
                }
            }
        // Fetches this page only to obtain a fresh session cookie and authenticity_token before
        // switching locale.
        subscription = server.getUser("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code() != 200) {
                        errorTrap(DDNS_SERVER_RESULT.SERVER_SIDE_ERROR, caller.getString(R.string.SS538))
                        return@subscribe
                    }
                    // If the header is missing, !! throws inside onNext; RxJava 2 then routes that
                    // to the error lambda, so errorTrap receives a NullPointerException.
                    cookie = it.headers().get("Set-Cookie")?.split(";")!!.first()
                    val tokenList = Jsoup.parse(it.body()).select("input[name=authenticity_token]")
                    val t = tokenList.firstOrNull()
                    if (null != t) {
                        token = t.`val`()
                        // Chained only when a token was found; otherwise nothing is reported to
                        // the caller.
                        switchLocale(locale, next)
                    }
                }, {
                    errorTrap(it)
                })
    }

    @SuppressLint("CheckResult")
    private fun signIn() {
        // Posts the stored credentials with the token from getDdnsAddressProc and hands the
        // response to SignInResponseConsumer along with this object.
        subscription = nonRedirectServer.signIn("✓", token, email, password, cookie)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SignInResponseConsumer(this), {
                    errorTrap(it)
                })
    }

    @SuppressLint("CheckResult")
    internal fun getDdnsAddressProc() {
        // Reuses the cookie set by changeLocale and reads only a new authenticity_token from this
        // page before signing in.
        subscription = server.beforeSignIn(cookie)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code() != 200) {
                        errorTrap(DDNS_SERVER_RESULT.SERVER_SIDE_ERROR, caller.getString(R.string.SS538))
                        return@subscribe
                    }
                    val tokenList = Jsoup.parse(it.body()).select("input[name=authenticity_token]")
                    val t = tokenList.firstOrNull()
                    if (null != t) {
                        token = t.`val`()
                        signIn()
                    }
                }, {
                    errorTrap(it)
                })
    }
}
