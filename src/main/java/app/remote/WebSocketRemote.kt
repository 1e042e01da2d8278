/*
 * Opens one secure WebSocket to a remote-control channel on port 8002 as soon as the object is
 * built. Each key method becomes a JSON message sent over that socket. The connection URL carries
 * a Base64 app name and the token currently held by HttpClientFactory. MessageListener writes any
 * token the device returns back into HttpClientFactory, so later instances connect with it. Sends
 * are fire-and-forget: their Boolean results are ignored and replies are only logged.
 */
package app.remote

import android.annotation.SuppressLint
import android.util.Base64
import android.util.Log
import app.ads.AdManager
import app.ads.HttpClientFactory
import app.ads.RemoteControl
import com.google.gson.JsonParser
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

class WebSocketRemote(host: String) : RemoteControl {
    /**
     * Assigned once in init and never replaced. After a failure or a close, the key methods still
     * call send on this same socket.
     */
    private var socket: WebSocket? = null
    /**
     * prepareCommand fills DataOfCmd with a key code such as KEY_HOME. Every message is a single
     * Click of that key.
     */
    private val commandTemplate = "{\"params\":{\"TypeOfRemote\":\"SendRemoteKey\",\"DataOfCmd\":\"@@COMMAND@@\",\"Cmd\":\"Click\",\"Option\":\"false\"},\"method\":\"ms.remote.control\"}"
    private val trustManagers =  arrayOf<TrustManager>(TrustAllManager())
    private val sslContext = SSLContext.getInstance("SSL").apply {
        init(null, trustManagers, null)
    }
    private val socketFactory: SSLSocketFactory = sslContext.socketFactory
    // Accepts every certificate and every host name
    private val client = OkHttpClient.Builder().
            readTimeout(3, TimeUnit.SECONDS).
            sslSocketFactory(socketFactory, trustManagers[0] as X509TrustManager).
            hostnameVerifier { _, _ ->
                true
            }.
            build()

    private class TrustAllManager : X509TrustManager {

        @SuppressLint("TrustAllX509TrustManager")
        override fun checkClientTrusted(certs: Array<X509Certificate>, authType: String) {
        }

        @SuppressLint("TrustAllX509TrustManager")
        override fun checkServerTrusted(certs: Array<X509Certificate>, authType: String) {
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
    }


    /**
     * OkHttp calls this listener on its own threads. Only the text onMessage changes state outside
     * the listener, by storing a token.
     */
    private class MessageListener : WebSocketListener() {
        private fun logMessage(message: String) {
            Log.v("WSS", message)
        }
        override fun onOpen(webSocket: WebSocket, response: Response) {
            logMessage("WSS onOpen : ${response.body()}")
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val jsonElement = JsonParser.parseString(text)
            val jsonObject = jsonElement.asJsonObject
            var token = ""
            try {
                // A missing "data" member gives null and leaves the token empty. A "data" that is
                // not an object, or a token that is not a primitive, throws inside the try and is
                // only logged.
                val data = jsonObject.getAsJsonObject("data");
                token = data?.get("token")?.asString ?: ""
            } catch (e:Exception) {
                logMessage("WSS Receiving error parsing : $e")
            }
            // An empty token is never stored, so a reply without a token leaves the previously
            // stored one in place.
            if (token.isNotEmpty()) {
                HttpClientFactory.setToken(token)
            }
            logMessage("WSS Receiving : $text")
        }

        /**
         * Binary frames are logged as hex and never parsed for a token.
         */
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            logMessage("WSS Receiving bytes : ${bytes.hex()}")
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Replies to the peer's close with normal closure code 1000, which completes the
            // closing handshake.
            webSocket.close(1000, null)
            logMessage("WSS Closing : $code / $reason")
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            // Nothing reconnects here. The socket field keeps pointing at the failed socket.
            logMessage("WSS Error : " + t.message)
        }
    }

    init {
        val wskey = HttpClientFactory.getToken()
        // For a device name of "Kitchen", the name becomes "Universal Remote App (Kitchen)". An
        // empty device name leaves the suffix off.
        val name = if (AdManager.getDeviceName().isNotEmpty()) "Universal Remote App (${AdManager.getDeviceName()})" else "Universal Remote App"
        val namebyte = name.toByteArray(Charsets.UTF_8)
        // NO_WRAP keeps the encoding on one line, so no line break ends up inside the query
        // string.
        val base64 = Base64.encodeToString(namebyte, Base64.NO_WRAP)
        // The token is read only here, at construction. A token that the listener saves from this
        // connection therefore applies only to the next WebSocketRemote.
        val request =
            Request.Builder().url("wss://$host:8002/api/v2/channels/samsung.remote.control?name=$base64&token=$wskey")
                .build()
        val listener = MessageListener()
        // newWebSocket starts connecting asynchronously and returns at once, so key methods may
        // run before onOpen.
        socket = client.newWebSocket(request, listener)
    }

    private fun prepareCommand(command: String): String {
        // This is a plain text replacement, so the command is inserted with no JSON escaping.
        val scmd = commandTemplate.replace("@@COMMAND@@", command)
        return scmd
    }

    override fun sendKeyRewind() {
        socket?.send(prepareCommand("KEY_BACKWARD"))
    }

    override fun sendKeyHome() {
        socket?.send(prepareCommand("KEY_HOME"))
    }

    override fun sendKeyUp() {
        socket?.send(prepareCommand("KEY_UP"))
    }

    override fun sendKeyFastForward() {
        socket?.send(prepareCommand("KEY_FORWARD"))
    }

    override fun sendKeyBack() {
        socket?.send(prepareCommand("KEY_RETURN"))
    }

    override fun sendKeyChannelUp() {
        socket?.send(prepareCommand("KEY_CHUP"))
    }

    override fun sendKeySelect() {
        socket?.send(prepareCommand("KEY_ENTER"))
    }

    override fun sendKeyPlay() {
        // Play sends KEY_PAUSE, while sendKeyPlayAgain sends KEY_PLAY.
        socket?.send(prepareCommand("KEY_PAUSE"))
    }

    override fun sendKeyDown() {
        socket?.send(prepareCommand("KEY_DOWN"))
    }

    override fun sendKeyBlue() {
        socket?.send(prepareCommand("KEY_BLUE"))
    }

    override fun sendKeyVolumeUp() {
        socket?.send(prepareCommand("KEY_VOLUP"))
    }

    override fun sendKey5() {
        socket?.send(prepareCommand("KEY_5"))
    }

    override fun sendKeySourceAgain() {
        // Sends KEY_SOURCE. No other method in this class sends the source key.
        socket?.send(prepareCommand("KEY_SOURCE"))
    }

    override fun sendKeyPower() {
        socket?.send(prepareCommand("KEY_POWER"))
    }

    override fun sendKeyRight() {
        socket?.send(prepareCommand("KEY_RIGHT"))
    }

    override fun sendKey3() {
        socket?.send(prepareCommand("KEY_3"))
    }

    override fun sendKey4() {
        socket?.send(prepareCommand("KEY_4"))
    }

    override fun sendKeyLeft() {
        socket?.send(prepareCommand("KEY_LEFT"))
    }

    override fun sendKeyYellow() {
        socket?.send(prepareCommand("KEY_YELLOW"))
    }

    override fun sendKey2() {
        socket?.send(prepareCommand("KEY_2"))
    }

    override fun sendKeyMenu() {
        socket?.send(prepareCommand("KEY_MENU"))
    }

    override fun sendKeyGreen() {
        socket?.send(prepareCommand("KEY_GREEN"))
    }

    override fun sendKeyStop() {
        socket?.send(prepareCommand("KEY_STOP"))
    }

    override fun sendKeyVolumeDown() {
        socket?.send(prepareCommand("KEY_VOLDOWN"))
    }

    override fun sendKeyPlayAgain() {
        socket?.send(prepareCommand("KEY_PLAY"))
    }

    override fun sendKey1() {
        socket?.send(prepareCommand("KEY_1"))
    }

    override fun sendKeyRed() {
        socket?.send(prepareCommand("KEY_RED"))
    }

    override fun sendKeyChannelDown() {
        socket?.send(prepareCommand("KEY_CHDOWN"))
    }

    /**
     * Digit keys map one to one: each sendKeyN sends KEY_N.
     */
    override fun sendKey0() {
        socket?.send(prepareCommand("KEY_0"))
    }

    override fun sendKeyMute() {
        socket?.send(prepareCommand("KEY_MUTE"))
    }

    override fun sendKeyRecord() {
        socket?.send(prepareCommand("KEY_RECORD"))
    }

    override fun sendKey9() {
        socket?.send(prepareCommand("KEY_9"))
    }

    override fun sendKey8() {
        socket?.send(prepareCommand("KEY_8"))
    }

    override fun sendKey7() {
        socket?.send(prepareCommand("KEY_7"))
    }

    override fun sendKey6() {
        socket?.send(prepareCommand("KEY_6"))
    }
}
