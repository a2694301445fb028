package com.syteza.net.request.callback.convert;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads the whole body as a string and closes the response; a missing body gives null.
 */
public class StringConvert implements Converter<String> {

    @Override
    public String convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            response.close();
            return null;
        }
        try {
            return body.string();
        } finally {
            response.close();
        }
    }
}
