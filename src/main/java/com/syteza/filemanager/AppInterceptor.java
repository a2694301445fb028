package com.syteza.filemanager;

import com.syteza.net.model.HttpHeaders;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's last application interceptor: a request that carries no User-Agent gets the app's
 * one (set from ClientInfo at start), so calls made straight on the OkHttp client identify the
 * app like the ones built by OkHttpFacade.
 */
public class AppInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header(HttpHeaders.HEAD_KEY_USER_AGENT) != null) {
            return chain.proceed(request);
        }
        Request withAgent = request.newBuilder()
                .header(HttpHeaders.HEAD_KEY_USER_AGENT, HttpHeaders.getUserAgent())
                .build();
        return chain.proceed(withAgent);
    }
}
