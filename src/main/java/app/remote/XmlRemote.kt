/*
 * Sends remote-control key presses as XML documents to the given IP address, on a port that has to
 * be discovered first. The constructor fills in the address and then probes five candidate ports
 * at once. When a probe answers, the port is fixed in baseUrl and the callback builds the
 * XmlService that sendCommand uses. Until then service is null and key presses are dropped without
 * error. Each RemoteControl method passes a code string to sendCommand, which wraps it in the XML
 * template.
 */
package app.remote

import app.ads.RemoteControl
import app.ads.XmlService
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class XmlRemote(ip: String) : RemoteControl {

    var baseUrl = "http://@@ip@@:@@port@@"
        private set
    private var service: XmlService? = null

    private var bodyTemplate = "<?xml version=\"1.0\" ?> <remote><key code=\"@@COMMAND@@\"/></remote>"

    init {
        baseUrl = baseUrl.replace("@@ip@@", ip)
        // The callback runs on the main thread after baseUrl has had its port filled in, so the
        // service is built against the port that answered. It runs again for each further port
        // that answers, rebuilding the service with the same URL.
        probePorts({->
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()

            service = retrofit.create(XmlService::class.java)
        })

    }

    // Sends a test key to each candidate port; a port that answers is written into baseUrl
    private fun probePorts(onOkay: (() -> (Unit))) {

        // The probes start in this order but run concurrently on the io scheduler. The first port
        // to answer, not the first in the array, decides baseUrl.
        var ports = arrayOf("56795", "56793", "56791", "56797", "56789")
        val command = "1016"
        // The probe posts the same body that volumeUp would post.
        val payload = bodyTemplate.replace("@@COMMAND@@", command)


        for (port in ports) {
            var currentUrl = baseUrl.replace("@@port@@", port)

            val retrofit = Retrofit.Builder()
                    .baseUrl(currentUrl)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
            val currentService = retrofit.create(XmlService::class.java)

            val body = RequestBody.create(MediaType.get("application/xml"), payload)


            currentService.send(body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnError({
                        it.printStackTrace()

                    })
                    .onErrorReturn({
                        return@onErrorReturn null
                    })
                    .subscribe({
                        // A failed probe arrives here as a null item from onErrorReturn, so only a
                        // real response fixes the port. The replace on baseUrl has an effect only
                        // the first time, because later answers find no placeholder left.
                        if (it != null) {
                            this.baseUrl = baseUrl.replace("@@port@@", port)
                            onOkay()
                        }
                    })
        }

    }

    private fun sendCommand(command: String) {

        val body = RequestBody.create(MediaType.get("application/xml"), bodyTemplate.replace("@@COMMAND@@", command))


        // Before any probe has answered, service is null and the ?. chain skips the request
        // silently. After that, the request is posted on the io scheduler, delivered on the main
        // thread, and its response is discarded.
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

        sendCommand("1051")
    }

    override fun rewind() {

        sendCommand("1027")

    }

    override fun home() {
        sendCommand("1046")

    }

    override fun digit9() {
        sendCommand("1009")

    }

    override fun mute() {
        sendCommand("1013")

    }

    override fun cursorUp() {
        sendCommand("1020")

    }

    override fun fastForward() {
        sendCommand("1028")

    }

    override fun digit8() {
        sendCommand("1008")

    }

    override fun back() {
        sendCommand("1010")
    }

    override fun digit7() {
        sendCommand("1007")

    }

    override fun digit6() {
        sendCommand("1006")

    }

    override fun channelStepUp() {
        sendCommand("1032")

    }

    override fun confirm() {
        sendCommand("1053")

    }

    override fun pause() {
        sendCommand("1049")

    }

    override fun cursorDown() {
        sendCommand("1019")

    }

    override fun blueColour() {
        sendCommand("1052")

    }

    override fun volumeUp() {
        sendCommand("1016")

    }

    override fun digit5() {
        sendCommand("1005")

    }

    override fun source() {
        sendCommand("1056")

    }

    override fun standby() {
        sendCommand("1012")
    }

    override fun cursorRight() {
        sendCommand("1022")

    }

    override fun digit3() {
        sendCommand("1003")

    }

    override fun digit4() {
        sendCommand("1004")
    }

    override fun cursorLeft() {
        sendCommand("1021")
    }

    override fun yellowColour() {
        sendCommand("1050")
    }

    override fun digit2() {
        sendCommand("1002")
    }

    override fun goHome() {
        sendCommand("1048")
    }

    override fun greenColour() {
        sendCommand("1054")
    }

    override fun resume() {
        sendCommand("1024")
    }

    override fun volumeDown() {
        sendCommand("1017")


    }

    override fun playPause() {
        sendCommand("1025")

    }

    override fun digit1() {
        sendCommand("1001")

    }

    override fun redColour() {
        sendCommand("1055")

    }

    override fun channelStepDown() {
        sendCommand("1033")

    }

    override fun digit0() {
        sendCommand("1000")

    }


}
