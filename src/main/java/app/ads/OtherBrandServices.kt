package app.ads

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import rx.Observable

// The other brands' services, in the smallest form their given callers need. This app binds
// Panasonic devices only, so it does not reach them.

/** Sony's probe (RemoteController.checkSonyDevice). */
interface SonyApi {
    @GET("sony/system")
    fun fetchStatus(): Observable<Response<ResponseBody>>
}

/** Roku's external control keys (RetrofitRemote). */
interface RemoteApi {
    @POST("{path}")
    fun sendCommand(@Path("path", encoded = true) path: String?): Observable<Response<ResponseBody>>
}

/** Philips' JSON key API (JsonRemote). */
interface JsonService {
    @POST("6/input/key")
    fun send(@Body body: RequestBody): Observable<ResponseBody>
}

/** Telefunken's XML key API (XmlRemote). */
interface XmlService {
    @POST("apps/SmartCenter")
    fun send(@Body body: RequestBody): Observable<ResponseBody>
}

/** Samsung's system family from its model name (RemoteController's Samsung branch). */
object OsDetector {
    fun resolve(modelName: String): String? = null
}
