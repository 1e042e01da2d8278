package app.ads

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

/**
 * Both calls hit the same pub/remote_control path. scan sends no parameters, while sendKey adds
 * code and key. The Response wrapper exposes the HTTP status.
 */
interface RemoteControlApi {

    @GET("pub/remote_control")
    fun scan(): Observable<Response<ResponseBody>>

    @GET("pub/remote_control")
    fun sendKey(
        @Query("code") keyId: String,
        @Query("key") keySymbol: String
    ): Observable<Response<ResponseBody>>
}
