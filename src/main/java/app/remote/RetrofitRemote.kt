/*
 * Sends key presses to a device over plain HTTP on port 8060 through a Retrofit RemoteApi that is
 * built once in the constructor. Each public key method passes a fixed path to sendKey. sendKey
 * runs the request on the IO scheduler and handles the reply on the Android main thread. If the
 * call fails or the reply is not a success, sendKey makes one more request through launchApp.
 */
package app.remote

import app.ads.RemoteApi
import app.ads.RemoteControl
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class RetrofitRemote(ip: String) : RemoteControl {
    private var api: RemoteApi?
    private var baseUrl: String = "http://@@ip@@:8060"
    init {
        baseUrl = baseUrl.replace("@@ip@@", ip)
        api = Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .baseUrl(baseUrl).build().create(RemoteApi::class.java)
    }

    // Sends the same path again with "launch" replaced by "install"
    private fun launchApp(path: String) {
        // None of the key paths in this class contain "launch", so the same path is sent again
        // here. This reply is not checked, which limits each key to one extra attempt.
        api?.sendCommand(path?.replace("launch", "install"))?.observeOn(
            AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.doOnError { e ->
            e.printStackTrace()
        }?.onErrorReturn { null }?.subscribe()
    }

    private fun sendKey(path: String) {
        // Errors are logged and then turned into a null response, so the subscriber always
        // receives a value and never an error.
        api?.sendCommand(path)?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(
            Schedulers.io())?.doOnError { e ->
            e.printStackTrace()
        }?.onErrorReturn { null }?.subscribe { response ->
            if ((response != null && response.code() == 200) || response != null && response.code() == 204) {
                // success
            } else {
                launchApp(path)
            }
        }
    }

    override fun sendKeyRewind() {
        sendKey("keypress/rev")
    }

    override fun sendKeyHome() {
        sendKey("keypress/home")
    }

    override fun sendKeyUp() {
        sendKey("keypress/up")
    }

    override fun sendKeyFastForward() {
        sendKey("keypress/fwd")
    }

    override fun sendKeyBack() {
        sendKey("keypress/back")
    }

    override fun sendKeySelect() {
        sendKey("keypress/select")
    }

    override fun sendKeyPlay() {
        sendKey("keypress/play")
    }

    override fun sendKeyDown() {
        sendKey("keypress/down")
    }

    override fun sendKeyRight() {
        sendKey("keypress/right")
    }

    override fun sendKeyLeft() {
        sendKey("keypress/left")
    }

    override fun sendKeyPlayAgain() {
        // Sends the same path as sendKeyPlay.
        sendKey("keypress/play")
    }
}
