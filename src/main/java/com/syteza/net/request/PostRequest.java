package com.syteza.net.request;

import com.syteza.net.request.base.BodyRequest;

import okhttp3.RequestBody;

/**
 * A POST request.
 */
public class PostRequest<T> extends BodyRequest<T, PostRequest<T>> {

    private static final long serialVersionUID = 3404158373297564290L;

    public PostRequest(String url) {
        super(url);
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    protected okhttp3.Request generateRequest(RequestBody requestBody) {
        return generateRequestBuilder().post(requestBody).url(url).tag(tag).build();
    }
}
