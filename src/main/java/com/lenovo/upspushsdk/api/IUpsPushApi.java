/*
 * Defines the client-facing push contract: read the current token, register or unregister with
 * client credentials, and switch push on or off. Each operation answers asynchronously through a
 * typed callback. Register and unregister callbacks receive a TokenResult carrying both a return
 * code and a token, while the on/off callbacks receive only a CodeResult.
 */
package com.lenovo.upspushsdk.api;

import android.content.Context;

public interface IUpsPushApi {
    public String getAppToken(Context context);

    public void registerToken(Context context, String clientID, String secretKey,
                              String clientToken, UPSRegisterCallBack callBack);

    public void unRegisterToken(Context context, UPSUnRegisterCallBack callBack);

    public void turnOnPush(Context context, UPSTurnCallBack callBack);

    public void turnOffPush(Context context, UPSTurnCallBack callBack);

    /**
     * Generic single-method result listener; the three callback interfaces below narrow R to
     * TokenResult or CodeResult.
     */
    public interface ICallbackResult<R> {
        void onResult(R res);
    }

    public class CodeResult {
        public int code;

        public int getReturnCode() {
            return this.code;
        }

        public void setReturnCode(int code) {
            this.code = code;
        }
    }

    /**
     * Adds the token string to the inherited return code, so one object reports both the outcome
     * and the token.
     */
    public static class TokenResult extends CodeResult {
        public String token;

        public String getToken() {
            return this.token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    /**
     * 注册结果回调
     */
    public interface UPSRegisterCallBack extends ICallbackResult<TokenResult> {
        void onResult(TokenResult res);
    }

    /**
     * 注销结果回调
     */
    public interface UPSUnRegisterCallBack extends ICallbackResult<TokenResult> {
        void onResult(TokenResult res);
    }

    /**
     * turn on turn off 结果回调
     */
    public interface UPSTurnCallBack extends ICallbackResult<CodeResult> {
        void onResult(CodeResult res);
    }


}
