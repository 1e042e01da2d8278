/*
 * Supplies only send() to PanasonicKeyRemote, which maps every key to a PanasonicKey, so each key
 * press becomes one Retrofit call.
 */
package app.remote

import app.ads.PanasonicApi
import core.PanasonicKey
import core.PanasonicKeyRemote
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Sends each key as a SOAP X_SendKey with its NRC name to the TV's port 55000, without waiting
 * for the answer.
 */
class PanasonicHttpRemote(host: String) : PanasonicKeyRemote() {

    private val service = Retrofit.Builder()
            .baseUrl("http://$host:55000")
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
            .create(PanasonicApi::class.java)

    override fun send(key: PanasonicKey) {

        val body = RequestBody.create(MediaType.get("application/xml"), PanasonicApi.envelope(key.nrc))

        // The request is subscribed on an I/O thread, and nothing reads the response that comes
        // back.
        service.sendCommand(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError({
                    it.printStackTrace()
                })
                .onErrorReturn({
                    // Swapping the error for null lets the stream complete, so the bare
                    // subscribe() below, which has no error handler, never receives the error.
                    return@onErrorReturn null
                })
                .subscribe()
    }
}
