/*
 * Sends remote-control key presses over HTTP to port 8085 of the IP address given at construction.
 * The constructor builds one Retrofit RcPackageApi client. Each RemoteControl method passes a
 * fixed pair of key id and key symbol strings to sendCommand. sendCommand fires one asynchronous
 * request and returns at once, so callers get no result and no signal of failure.
 */
package app.remote

import app.ads.RcPackageApi
import app.ads.RemoteControl
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ApiRemote(ip: String) : RemoteControl {
    private var baseUrl = "http://@@ip@@:8085"
    private var service: RcPackageApi? = null

    init {
        baseUrl = baseUrl.replace("@@ip@@",ip)
        val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build()

        service = retrofit.create(RcPackageApi::class.java)

    }

    override fun home() {

        // home and goHome send different key pairs, so they are not interchangeable here.
        sendCommand("-2506", "-4079")

    }

    override fun rewind() {
        sendCommand("-2558", "-3977")

    }

    override fun source() {
        sendCommand("-2541", "-3992")

    }

    override fun fastForward() {
        sendCommand("-2555", "-4023")


    }

    override fun pause() {
        sendCommand("-2480", "-4086")

    }

    override fun cursorUp() {
        sendCommand("-2493", "-4094")

    }

    override fun cursorLeft() {
        sendCommand("-2495", "-4096")

    }

    override fun redColour() {
        sendCommand("-2523", "-4030")
    }

    override fun blueColour() {
        sendCommand("-2520", "-4027")
    }

    override fun yellowColour() {
        sendCommand("-2521", "-4028")

    }

    override fun greenColour() {
        sendCommand("-2522", "-4029")

    }

    override fun confirm() {
        sendCommand("-2490", "13")

    }

    override fun cursorRight() {
        sendCommand("-2494", "-4095")

    }

    override fun cursorDown() {
        sendCommand("-2492", "-4093")

    }

    override fun back() {
        sendCommand("-2542", "-3979")

    }

    override fun standby() {
        sendCommand("-2544", "-4081")
    }

    override fun mute() {
        sendCommand("-2539", "-4018")

    }

    override fun record() {

        sendCommand("-2535", "-4010")
    }

    override fun goHome() {
        sendCommand("-2547", "-4078")
    }



    override fun playPause() {
        sendCommand("-2548", "-4015")

    }

    override fun resume() {
        sendCommand("-2545", "-4014")
    }

    override fun channelStepDown() {
        sendCommand("-2465", "-4025")

    }

    override fun channelStepUp() {
        sendCommand("-2464", "-4026")

    }

    override fun volumeDown() {
        sendCommand("-2476", "-4019")


    }

    override fun volumeUp() {
        sendCommand("-2475", "-4020")

    }

    override fun digit0() {
        sendCommand("-2524", "57")

    }

    override fun digit1() {
        sendCommand("-2533", "48")

    }

    override fun digit2() {
        sendCommand("-2532", "49")
    }

    override fun digit3() {
        sendCommand("-2531", "50")

    }

    override fun digit4() {
        sendCommand("-2530", "51")
    }

    override fun digit5() {
        sendCommand("-2529", "52")

    }

    override fun digit6() {
        sendCommand("-2528", "53")

    }

    override fun digit7() {
        sendCommand("-2527", "54")

    }

    override fun digit8() {
        sendCommand("-2526", "55")

    }

    override fun digit9() {
        sendCommand("-2525", "56")

    }

    /**
     * Each call builds and subscribes a new request and keeps no handle, so it cannot be cancelled
     * and any response is discarded. The request runs on the io scheduler and its result is
     * delivered on the Android main thread.
     */
    private fun sendCommand(keyId: String, keySymbol: String) {

        service?.sendKeyPackage(keyId, keySymbol)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.doOnError({
                    it.printStackTrace()
                })
                ?.onErrorReturn({

                    // doOnError prints the trace first, and the error is then turned into a null
                    // item. This lets the stream finish normally instead of handing an error to
                    // the empty subscribe(), which has no error handler.
                    return@onErrorReturn null
                })

                ?.subscribe()

    }

}
