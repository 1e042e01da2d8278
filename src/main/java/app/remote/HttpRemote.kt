/*
 * Sends remote-control key presses as named commands to a fixed HTTP host, through a Retrofit
 * RemoteControlApi built once in the constructor. Each RemoteControl method passes a command word
 * to sendCommand, which adds a zone value and fires one asynchronous request without waiting for
 * or returning a result. Several methods share a command: pause, resume and playPause all send
 * play, and home and goHome both send home.
 */
package app.remote

import android.content.Context
import app.ads.RemoteControl
import app.ads.RemoteControlApi
import com.google.gson.annotations.Expose
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HttpRemote(private var context: Context) : RemoteControl {

    private var baseUrl = "http://hd1.freebox.fr"
    private var service: RemoteControlApi? = null
    /**
     * zone is private and is only read in sendCommand.
     */
    @Expose
    private var zone = ""

    init {
        val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build()

        service = retrofit.create(RemoteControlApi::class.java)
    }

    override fun record() {
        sendCommand("rec")
    }

    override fun rewind() {
        sendCommand("prev")
    }

    override fun home() {
        sendCommand("home")
    }

    override fun digit9() {
        sendCommand("9")
    }

    override fun mute() {
        sendCommand("mute")
    }

    override fun cursorUp() {
        sendCommand("up")
    }

    override fun fastForward() {
        sendCommand("next")
    }

    override fun digit8() {
        sendCommand("8")
    }

    override fun back() {
        sendCommand("back")
    }

    override fun digit7() {
        sendCommand("7")
    }

    override fun digit6() {
        sendCommand("6")
    }

    override fun channelStepUp() {
        sendCommand("prgm_inc")
    }

    override fun confirm() {
        sendCommand("ok")
    }

    override fun pause() {
        sendCommand("play")
    }

    override fun cursorDown() {
        sendCommand("down")
    }

    override fun blueColour() {
        sendCommand("blue")
    }

    override fun volumeUp() {
        sendCommand("vol_inc")
    }

    override fun digit5() {
        sendCommand("5")
    }

    override fun source() {
        sendCommand("tv")
    }

    override fun standby() {
        sendCommand("power")
    }

    override fun cursorRight() {
        sendCommand("right")
    }

    override fun digit3() {
        sendCommand("3")
    }

    override fun digit4() {
        sendCommand("4")
    }

    override fun cursorLeft() {
        sendCommand("left")
    }

    override fun yellowColour() {
        sendCommand("yellow")
    }

    override fun digit2() {
        sendCommand("2")
    }

    override fun goHome() {
        sendCommand("home")
    }

    override fun greenColour() {
        sendCommand("green")
    }

    override fun resume() {
        sendCommand("play")
    }

    override fun volumeDown() {
        sendCommand("vol_dec")
    }

    override fun playPause() {
        sendCommand("play")
    }

    override fun digit1() {
        sendCommand("1")
    }

    override fun redColour() {
        sendCommand("red")
    }

    override fun channelStepDown() {
        sendCommand("prgm_dec")
    }

    override fun digit0() {
        sendCommand("0")
    }

    private fun sendCommand(command: String) {

        // An empty zone is sent as the fixed fallback 123, and any non-empty zone is sent
        // unchanged.
        val actualZone = if (zone.length == 0) "123" else zone

        // The request runs on the io scheduler and delivers on the main thread. The empty
        // subscribe() keeps no handle, so the request cannot be cancelled and the response is
        // dropped.
        service?.sendKey(actualZone, command)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.doOnError({
                    it.printStackTrace()
                })
                ?.onErrorReturn({

                    // A failure becomes a null item after doOnError has printed it, so the stream
                    // ends normally and never hands an error to subscribe(), which has no handler
                    // for one.
                    return@onErrorReturn null
                })

                ?.subscribe()
    }

}
