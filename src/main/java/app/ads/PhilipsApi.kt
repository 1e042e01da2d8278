package app.ads

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import rx.Observable

/**
 * The Philips TV API on port 1925: SearchActivity's subnet scan and RemoteController's probe.
 */
interface PhilipsApi {

    @GET("1/system")
    fun scan(): Observable<Response<ResponseBody>>

    @GET("1/system")
    fun fetchStatus(): Observable<Response<ResponseBody>>
}
