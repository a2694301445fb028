/*
 * Part of the local server stand-in (see LocalServer): an OkHttp application interceptor that sends every
 * request for a *.example host (the app's servers, which never resolve) to the local server, path and
 * query kept. Appended last to the app's OkHttpFacade clients by the start option -Dcloud.server=local.
 */
package localserver;

import com.syteza.net.OkHttpFacade;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LocalHosts implements Interceptor {
    private final int port;

    public LocalHosts(int port) {
        this.port = port;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        if (url.host().endsWith(".example")) {
            url = url.newBuilder().scheme("http").host("127.0.0.1").port(port).build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }

    /** Points the app's shared client and its long-timeout copy at the server. */
    public static void route(LocalServer server) {
        OkHttpFacade facade = OkHttpFacade.getInstance();
        LocalHosts hosts = new LocalHosts(server.port());
        OkHttpClient shared = facade.getOkHttpClient().newBuilder().addInterceptor(hosts).build();
        facade.setOkHttpClient(shared);
        facade.setLongTimeoutClient(facade.getOkHttpWebSocketClient().newBuilder().addInterceptor(hosts).build());
    }
}
