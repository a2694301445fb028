/*
 * Builds token-based authorization headers and installs them as common headers on the shared
 * OkHttpFacade client. One lazily created instance owns a thread pool. The deprecated
 * addCommonHeader runs on that pool: it looks up the token, tries a second LsfWrapper lookup when
 * the first is empty, adds the headers and then calls the optional callback.
 */
package com.syteza.filemanager.cloud;

import android.text.TextUtils;

import com.syteza.filemanager.AppGlobals;
import com.syteza.filemanager.resources.DeviceIdentify;
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper;
import com.syteza.net.OkHttpFacade;
import com.syteza.net.model.HttpHeaders;
import com.syteza.net.server.task.ThreadPoolManager;

public class NetworkHelper {

    private ThreadPoolManager threadPool = new ThreadPoolManager();

    public static NetworkHelper getInstance() {
        return Holder.instance;
    }

    /**
     * The nested holder delays creating the instance until the first getInstance call, and class
     * initialization makes that happen once even with concurrent callers.
     */
    private static class Holder {
        private static final NetworkHelper instance = new NetworkHelper();
    }

    private NetworkHelper() {

    }

    @Deprecated
    public void addCommonHeader(AddHeaderCallBack callBack) {
        threadPool.execute(() -> {
            String lpsust = LsfWrapper.getST_Contact();
            if (TextUtils.isEmpty(lpsust)) {
                lpsust = LsfWrapper.getST("contact.cloud.example", true);
            }
            OkHttpFacade.getInstance().addCommonHeaders(getHeader(lpsust));
            // The callback runs on a pool thread after the headers are added, not on the caller's
            // thread.
            if (callBack != null) {
                callBack.onCallBack();
            }
        });
    }

    public static HttpHeaders getHeader(String lpsust) {
        HttpHeaders headers = new HttpHeaders();
        // A null or empty token returns an empty HttpHeaders, so no authorization headers are
        // added.
        if (!TextUtils.isEmpty(lpsust)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("LenovoAuth LPSUST=\"").append(lpsust).append("\"");
            headers.put("Authorization", stringBuilder.toString())
                    .put("X-Lenovows-Authorization", stringBuilder.toString())
                    .put("X-Lesync-DeviceToken",
                            DeviceIdentify.INSTANCE.checkIdentify(AppGlobals.getApplication(), false));
        }
        return headers;
    }

    public interface AddHeaderCallBack{
        void onCallBack();
    }
}
