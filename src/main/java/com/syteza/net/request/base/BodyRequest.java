package com.syteza.net.request.base;

import com.syteza.net.model.HttpParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

import app.network2.FileDeleteHelper;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A request that carries a body. The body is, in this order: the one given to upRequestBody, a
 * string, bytes or a file given to the up methods, or else the parameters as a form (multipart
 * when there are file parts or isMultipart is set).
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {

    private static final long serialVersionUID = -6459175248476927501L;

    protected transient MediaType mediaType;
    protected String content;
    protected byte[] bs;
    protected transient File file;
    protected boolean isMultipart = false;
    protected boolean isSpliceUrl = false;
    protected transient RequestBody requestBody;

    public BodyRequest(String url) {
        super(url);
    }

    public R isMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
        return (R) this;
    }

    /**
     * With a body of its own, the parameters go into the url when this is set.
     */
    public R isSpliceUrl(boolean isSpliceUrl) {
        this.isSpliceUrl = isSpliceUrl;
        return (R) this;
    }

    public R upRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return (R) this;
    }

    public R upString(String string) {
        this.content = string;
        this.mediaType = HttpParams.Companion.getPlainMediaType();
        return (R) this;
    }

    public R upString(String string, MediaType mediaType) {
        this.content = string;
        this.mediaType = mediaType;
        return (R) this;
    }

    public R upJson(String json) {
        this.content = json;
        this.mediaType = HttpParams.Companion.getJsonMediaType();
        return (R) this;
    }

    public R upJson(JSONObject jsonObject) {
        return upJson(jsonObject.toString());
    }

    public R upJson(JSONArray jsonArray) {
        return upJson(jsonArray.toString());
    }

    public R upBytes(byte[] bs) {
        this.bs = bs;
        this.mediaType = HttpParams.Companion.getStreamMediaType();
        return (R) this;
    }

    public R upBytes(byte[] bs, MediaType mediaType) {
        this.bs = bs;
        this.mediaType = mediaType;
        return (R) this;
    }

    public R upFile(File file) {
        this.file = file;
        this.mediaType = FileDeleteHelper.getMediaType(file.getName());
        return (R) this;
    }

    public R upFile(File file, MediaType mediaType) {
        this.file = file;
        this.mediaType = mediaType;
        return (R) this;
    }

    @Override
    protected RequestBody generateRequestBody() {
        if (isSpliceUrl) url = FileDeleteHelper.appendUrlParams(baseUrl, params.urlParamsMap);

        if (requestBody != null) return requestBody;
        if (content != null && mediaType != null) return RequestBody.create(mediaType, content);
        if (bs != null && mediaType != null) return RequestBody.create(mediaType, bs);
        if (file != null && mediaType != null) return RequestBody.create(mediaType, file);
        return FileDeleteHelper.buildRequestBody(params, isMultipart);
    }

    protected okhttp3.Request.Builder generateRequestBuilder() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        return FileDeleteHelper.addHeaders(builder, headers);
    }
}
