/*
 * Maps provider URIs to a ResultCode: the bare authority matches ALL_COLUMNS and "image/<one
 * segment>" matches ASSETS_IMAGE, each registered under its enum ordinal.
 */
package com.alvonor.smartconnect.iot.provider;

import android.content.UriMatcher;
import android.net.Uri;

import androidx.annotation.NonNull;

public class UriMatcherWarpper extends UriMatcher {

    public enum ResultCode {
        /**
         * match path failed
         */
        NO_MATCH,
        /**
         * match "content://[authority]"
         */
        ALL_COLUMNS,
        /**
         * match "content://[authority]/image/image_name"
         */
        ASSETS_IMAGE
    }

    public UriMatcherWarpper(String authority) {
        super(NO_MATCH);
        addURI(authority, null, ResultCode.ALL_COLUMNS.ordinal());
        addURI(authority, "image/*", ResultCode.ASSETS_IMAGE.ordinal());
    }

    public ResultCode matchUri(@NonNull Uri uri) {
        if(uri == null) {
            throw new IllegalArgumentException("Invalid uri!");
        }
        int code = super.match(uri);
        // UriMatcher returns -1 when nothing matches; that and any other unregistered code become
        // ResultCode.NO_MATCH, and any other code is read as an ordinal.
        if (code < 0 || code >= ResultCode.values().length) {
            return ResultCode.NO_MATCH;
        }
        return ResultCode.values()[code];
    }
}
