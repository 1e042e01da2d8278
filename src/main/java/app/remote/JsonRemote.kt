/*
 * Sends remote-control key presses as small JSON documents over HTTPS to port 1926 of the given IP
 * address. The constructor builds a Retrofit JsonService on top of the OkHttp client from
 * HttpClientFactory. Each RemoteControl method passes a key name to sendCommand, which wraps it in
 * a JSON body and fires one asynchronous request without returning a result. home and goHome send
 * the same name, while resume sends Play and playPause sends PlayPause.
 */
package app.remote

import app.ads.HttpClientFactory
import app.ads.JsonService
import app.ads.RemoteControl
import com.google.gson.annotations.Expose
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class JsonRemote(ip: String) : RemoteControl {

    private val token = "YOUR_API_SECRET"
    private val charset = "0123456789qwertyuiopasdfghjklzxcvbnm"
    private var baseUrl = "https://@@ip@@:1926"
    private var service: JsonService? = null
    private var bodyTemplate = "{\"key\":\"@@COMMAND@@\"}"

    init {
        baseUrl = baseUrl.replace("@@ip@@", ip)

        // This client is passed to Retrofit in place of its default, so whatever connection
        // settings HttpClientFactory applies are used for every request.
        val client = HttpClientFactory.buildClient()

        val retrofit = Retrofit.Builder()
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build()

        service = retrofit.create(JsonService::class.java)


    }

    private fun sendCommand(command: String) {

        // The command is pasted into the template as raw text without escaping, so
        // sendCommand("Record") posts {"key":"Record"} with content type application/json.
        val body = RequestBody.create(MediaType.get("application/json"), bodyTemplate.replace("@@COMMAND@@", command))


        // The request runs on the io scheduler and delivers on the main thread. onErrorReturn
        // turns a failure into a null item after doOnError prints it, so the empty subscribe()
        // ends normally; it keeps no handle to cancel.
        service?.send(body)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.doOnError({
                    it.printStackTrace()
                })
                ?.onErrorReturn({

                    return@onErrorReturn null
                })

                ?.subscribe()
    }

    override fun record() {

        sendCommand("Record")
    }

    override fun rewind() {

        sendCommand("Rewind")

    }

    override fun home() {
        sendCommand("Home")

    }

    override fun digit9() {
        sendCommand("Digit9")

    }

    override fun mute() {
        sendCommand("Mute")

    }

    override fun cursorUp() {
        sendCommand("CursorUp")

    }

    override fun fastForward() {
        sendCommand("FastForward")

    }

    override fun digit8() {
        sendCommand("Digit8")

    }

    override fun back() {
        sendCommand("Back")
    }

    override fun digit7() {
        sendCommand("Digit7")

    }

    override fun digit6() {
       sendCommand("Digit6")

    }

    override fun channelStepUp() {
        sendCommand("ChannelStepUp")

    }

    override fun confirm() {
        sendCommand("Confirm")

    }

    override fun pause() {
        sendCommand("Pause")

    }

    override fun cursorDown() {
        sendCommand("CursorDown")

    }

    override fun blueColour() {
        sendCommand("BlueColour")

    }

    override fun volumeUp() {
        sendCommand("VolumeUp")

    }

    override fun digit5() {
        sendCommand("Digit5")

    }

    override fun source() {
        sendCommand("Source")

    }

    override fun standby() {
        sendCommand("Standby")
    }

    override fun cursorRight() {
        sendCommand("CursorRight")

    }

    override fun digit3() {
        sendCommand("Digit3")

    }

    override fun digit4() {
        sendCommand("Digit4")
    }

    override fun cursorLeft() {
        sendCommand("CursorLeft")
    }

    override fun yellowColour() {
        sendCommand("YellowColour")
    }

    override fun digit2() {
        sendCommand("Digit2")
    }

    override fun goHome() {
        sendCommand("Home")
    }

    override fun greenColour() {
        sendCommand("GreenColour")
    }

    override fun resume() {
        sendCommand("Play")
    }

    override fun volumeDown() {
        sendCommand("VolumeDown")


    }

    override fun playPause() {
        sendCommand("PlayPause")

    }

    override fun digit1() {
        sendCommand("Digit1")

    }

    override fun redColour() {
        sendCommand("RedColour")

    }

    override fun channelStepDown() {
        sendCommand("ChannelStepDown")

    }

    override fun digit0() {
        sendCommand("Digit0")

    }
    /**
     * label and info take the companion defaults when each instance is built. The companion is
     * initialised before the first instance, so the defaults are already set at that point.
     */
    @Expose
    private var label: String = defaultName

    @Expose
    private var info: String = defaultStatus

    /**
     * The defaults are private and mutable, but nothing in this class changes them, so every
     * instance starts with the same label and info.
     */
    companion object {
        @Expose
        private var defaultStatus = "";
        @Expose
        private var defaultName = "";
    }

}
