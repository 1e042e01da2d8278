package app.ads

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

/**
 * The Viera network remote on port 55000. Response keeps the status code available to callers.
 */
interface PanasonicApi {

    @Headers("SOAPACTION: $SOAP_ACTION")
    @POST("nrc/control_0")
    fun sendCommand(@Body body: RequestBody): Observable<Response<ResponseBody>>

    companion object {
        const val SOAP_ACTION = "\"urn:panasonic-com:service:p00NetworkControl:1#X_SendKey\""

        /**
         * The X_SendKey envelope; @@COMMAND@@ stands for the NRC key name.
         */
        private const val ENVELOPE = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:X_SendKey xmlns:u=\"urn:panasonic-com:service:p00NetworkControl:1\"><X_KeyEvent>@@COMMAND@@</X_KeyEvent></u:X_SendKey></s:Body></s:Envelope>"

        /**
         * The envelope carrying [key], e.g. "NRC_VOLUP-ONOFF".
         */
        fun envelope(key: String) = ENVELOPE.replace("@@COMMAND@@", key)
    }
}
