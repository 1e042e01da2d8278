/*
 * Retrofit GET to the relative sendrcpackage path, passing the key as keyid and keysymbol query
 * parameters.
 */
package app.ads

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

interface RcPackageApi {

    @GET("sendrcpackage")
    fun sendKeyPackage(
        @Query("keyid") keyId: String,
        @Query("keysymbol") keySymbol: String
    ): Observable<ResponseBody>
}
