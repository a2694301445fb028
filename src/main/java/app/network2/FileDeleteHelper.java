/*
 * Helpers for OkHttp requests and downloads: copying header maps onto a Request.Builder, appending
 * query parameters, choosing a form or multipart request body, and naming a downloaded file. They
 * also delete a single local file and guess a MediaType from a URL's extension. The methods are
 * static and independent, except getDownloadFileName. It tries getFileNameFromHeader, then
 * getFileNameFromUrl, then a timestamp name, before URL-decoding the result.
 */
package app.network2;

import android.text.TextUtils;

import com.syteza.net.model.HttpHeaders;
import com.syteza.net.model.HttpParams;
import com.syteza.net.request.base.FileRangeRequestBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileDeleteHelper {
    /**
     * An empty header map leaves builder untouched. Otherwise entries with an empty key or value
     * are skipped, and builder.headers replaces every header already on the builder with the built
     * set. An exception mid-iteration is printed, and the headers gathered so far are still
     * applied.
     */
    public static Request.Builder addHeaders(Request.Builder builder, HttpHeaders httpHeaders) {
        if (httpHeaders.headersMap.isEmpty()) {
            return builder;
        } else {
            Headers.Builder headerBuilder = new Headers.Builder();

            try {
                Iterator headerIterator = httpHeaders.headersMap.entrySet().iterator();

                while (headerIterator.hasNext()) {
                    Map.Entry<String, String> entry = (Map.Entry) headerIterator.next();
                    if (!TextUtils.isEmpty((CharSequence) entry.getValue()) && !TextUtils.isEmpty((CharSequence) entry.getKey())) {
                        headerBuilder.add(entry.getKey(), entry.getValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            builder.headers(headerBuilder.build());
            return builder;
        }
    }

    /**
     * Returns obj unchanged so the check can be used inline; a null obj throws
     * NullPointerException carrying message.
     */
    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        } else {
            return obj;
        }
    }

    /**
     * Keys are appended as given; only values are URL-encoded as UTF-8, with one key=value pair
     * per list entry. Example: /p with {a:[x y, 2]} gives /p?a=x+y&a=2.
     */
    public static String appendUrlParams(String url, Map<String, List<String>> urlParams) {
        try {
            StringBuilder param = new StringBuilder();
            param.append(url);
            // A '?' or '&' after index 0 counts as an existing query, so new pairs are joined with
            // '&'.
            if (url.indexOf('&') <= 0 && url.indexOf('?') <= 0) {
                param.append("?");
            } else {
                param.append("&");
            }

            Iterator entryIterator = urlParams.entrySet().iterator();

            while (entryIterator.hasNext()) {
                Map.Entry<String, List<String>> entry = (Map.Entry) entryIterator.next();
                Iterator valueIterator = ((List) entry.getValue()).iterator();

                while (valueIterator.hasNext()) {
                    String v = (String) valueIterator.next();
                    String encodeName = URLEncoder.encode(v, "UTF-8");
                    param.append(entry.getKey()).append("=").append(encodeName).append("&");
                }
            }

            // Drops the final '&'. With no parameters it drops the separator just added, so /p
            // comes back unchanged.
            param.deleteCharAt(param.length() - 1);
            return param.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return url;
        }
    }

    /**
     * Returns true when there is nothing to delete (empty path or missing file), and the result of
     * File.delete for a regular file. A directory or other non-file gives false and is left in
     * place.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        } else {
            Path newPath = Paths.get(path).toAbsolutePath().normalize();
            File file = new File(newPath.toString());
            boolean result;
            if (!file.exists()) {
                result = true;
            } else if (file.isFile()) {
                result = file.delete();
            } else {
                result = false;
            }

            return result;
        }
    }

    /**
     * Builds a multipart form when there are file parameters or range support is requested.
     * Otherwise it builds a URL-encoded form from urlParamsMap alone.
     */
    public static RequestBody buildRequestBody(HttpParams httpParams, boolean supportRange) {
        if (!httpParams.fileParamsMap.isEmpty() || supportRange) {
            // Text parameters are added as form-data parts before the file parts, so they come
            // first in the body.
            MultipartBody.Builder multipartBodyBuilder = (new MultipartBody.Builder()).setType(MultipartBody.FORM);
            Iterator entryIterator;
            Map.Entry entry;
            if (!httpParams.urlParamsMap.isEmpty()) {
                entryIterator = httpParams.urlParamsMap.entrySet().iterator();

                while (entryIterator.hasNext()) {
                    entry = (Map.Entry) entryIterator.next();

                    Iterator valueIterator = ((List) entry.getValue()).iterator();

                    while (valueIterator.hasNext()) {
                        String value = (String) valueIterator.next();
                        multipartBodyBuilder.addFormDataPart((String) entry.getKey(), value);
                    }
                }
            }

            entryIterator = httpParams.fileParamsMap.entrySet().iterator();

            while (entryIterator.hasNext()) {
                entry = (Map.Entry) entryIterator.next();
                List fileWrappers = (List) entry.getValue();

                Iterator fileWrapperIterator = fileWrappers.iterator();

                while (fileWrapperIterator.hasNext()) {
                    HttpParams.FileWrapper fileWrapper = (HttpParams.FileWrapper) fileWrapperIterator.next();
                    RequestBody fileBody;
                    // Without range support the whole file is sent with the wrapper's content
                    // type. With it, FileRangeRequestBody sends only the piece between the piece's
                    // start and end.
                    if (!supportRange) {
                        fileBody = RequestBody.create(fileWrapper.getContentType(), fileWrapper.getFilePiece().getFile());
                    } else {
                        fileBody = new FileRangeRequestBody(fileWrapper.getFilePiece().getFile(), fileWrapper.getFilePiece().getStart(), fileWrapper.getFilePiece().getEnd());
                    }

                    multipartBodyBuilder.addFormDataPart((String) entry.getKey(), fileWrapper.getFileName(), fileBody);
                }
            }

            return multipartBodyBuilder.build();
        } else {
            // addEncoded does not encode keys or values again, so urlParamsMap entries must
            // already be form-encoded.
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            Iterator keyIterator = httpParams.urlParamsMap.keySet().iterator();

            while (keyIterator.hasNext()) {
                String urlKey = (String) keyIterator.next();
                List<String> values = (List) httpParams.urlParamsMap.get(urlKey);

                String value;
                // The update clause runs after the body assigns value, so each value is added
                // once, in list order.
                for (Iterator valueIterator = values.iterator(); valueIterator.hasNext(); formBodyBuilder.addEncoded(urlKey, value)) {
                    value = (String) valueIterator.next();
                }
            }

            return formBodyBuilder.build();
        }
    }

    /**
     * Strips quotes first. A plain filename= parameter wins over filename*=, and either way the
     * name is everything after the flag up to the end of the header. For filename*= a UTF-8''
     * prefix is removed and percent-escapes are left for getDownloadFileName:
     * filename*=UTF-8''a%20b.txt gives a%20b.txt. Returns null when the header or both flags are
     * absent.
     */
    private static String getFileNameFromHeader(Response response) {
        String contentDispositionHeader = response.header("Content-Disposition");
        if (contentDispositionHeader != null) {
            contentDispositionHeader = contentDispositionHeader.replaceAll("\"", "");
            String fileNameFlag = "filename=";
            int index = contentDispositionHeader.indexOf(fileNameFlag);
            if (index != -1) {
                return contentDispositionHeader.substring(index + fileNameFlag.length(), contentDispositionHeader.length());
            }

            String fileNameFlag2 = "filename*=";
            index = contentDispositionHeader.indexOf(fileNameFlag2);
            if (index != -1) {
                String fileName = contentDispositionHeader.substring(index + fileNameFlag2.length(), contentDispositionHeader.length());
                if (fileName.startsWith("UTF-8''")) {
                    fileName = fileName.substring("UTF-8''".length(), fileName.length());
                }

                return fileName;
            }
        }

        return null;
    }

    /**
     * URL-decodes whichever name was chosen. A malformed percent-escape throws
     * IllegalArgumentException, which is caught and leaves the name undecoded. Because each
     * fallback is non-empty, the result is never null or empty.
     */
    public static String getDownloadFileName(Response response, String url) {
        String result = getFileNameFromHeader(response);
        if (result == null || TextUtils.isEmpty(result)) {
            result = getFileNameFromUrl(url);
        }

        if (result == null || TextUtils.isEmpty(result)) {
            result = "unknownfile_" + System.currentTimeMillis();
        }

        if (result != null) {
            try {
                result = URLDecoder.decode(result, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                CloseUtils.closeResponse(response);
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns the text before '?' in the first segment that has one, else the last '/'-separated
     * segment. String.split drops trailing empty strings, so a/b.zip?x=1 gives b.zip and dl/files/
     * gives files.
     */
    private static String getFileNameFromUrl(String url) {
        String[] segments = url.split("/");
        String[] segmentArray = segments;
        int segmentCount = segments.length;

        int index;
        for (int i = 0; i < segmentCount; ++i) {
            String segment = segmentArray[i];
            if (segment.contains("?")) {
                index = segment.indexOf("?");
                if (index != -1) {
                    return segment.substring(0, index);
                }
            }
        }

        return segments.length > 0 ? segments[segments.length - 1] : null;
    }

    public static MediaType getMediaType(String url) {
        // Removes '#' before looking up the extension in the platform file-name map. When no type
        // is known, the HttpParams default media type is used.
        url = url.replace("#", "");
        String contentType = URLConnection.getFileNameMap().getContentTypeFor(url);
        return contentType == null ? HttpParams.Companion.getDefaultMediaType() : MediaType.parse(contentType);
    }
}
