package com.syteza.net.request;

import com.syteza.net.request.base.Request;

import app.network2.FileDeleteHelper;
import okhttp3.RequestBody;

/**
 * A GET request; the parameters are appended to the url.
 */
public class GetRequest<T> extends Request<T, GetRequest<T>> {

    private static final long serialVersionUID = -8523640224372425713L;

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    protected RequestBody generateRequestBody() {
        return null;
    }

    @Override
    protected okhttp3.Request generateRequest(RequestBody requestBody) {
        okhttp3.Request.Builder builder = FileDeleteHelper.addHeaders(new okhttp3.Request.Builder(), headers);
        if (!params.urlParamsMap.isEmpty()) url = FileDeleteHelper.appendUrlParams(baseUrl, params.urlParamsMap);
        return builder.get().url(url).tag(tag).build();
    }
}
