package com.mileria.manager;

import java.io.IOException;

import app.ads.PanasonicApi;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends a key to the Viera network remote, on the caller's thread.
 */
public class RemoteHttp {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts the X_SendKey envelope with the NRC key name to "http://" + url.
     */
    public static void sendKey(String url, String key) throws IOException {
        RequestBody body = RequestBody.create(MediaType.get("application/xml"),
                PanasonicApi.Companion.envelope(key));
        Request request = new Request.Builder()
                .url("http://" + url)
                .header("SOAPACTION", PanasonicApi.SOAP_ACTION)
                .post(body)
                .build();
        client.newCall(request).execute().close();
    }
}
