/*
 * Bound service that offers a binder API to other apps. Each binder method first checks the
 * caller. On user release builds, a UID passes only if it is already in callerUids or its package
 * is signed by a certificate whose SHA-256 hex is in ALLOWED_SIGNATURES; other callers get a
 * SecurityException. getAiCapabilityInfo advertises plugin ids 304, 305 and 306 as JSON.
 * callAiCapabilityFunction parses its JSON input, returns a no-permission result for those ids
 * when file access is missing, and returns an error object for other ids. onCreate and onDestroy
 * start and stop the share manager and search binding.
 */
package com.syteza.filemanager.smartconnect.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.alvonor.smartconnect.plugin.IAiCapabilityChangedCallback;
import com.alvonor.smartconnect.plugin.IResultCallback;
import com.alvonor.smartconnect.plugin.ISmartConnectIotRemoteAIApi;
import com.syteza.filemanager.aiFileService.AiSearchManager;
import com.syteza.filemanager.aiSearch.SearchUtil;
import com.syteza.filemanager.common.PermissionDelegate;
import com.syteza.filemanager.utils.Tracker;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import aisearch.SearchConfig;
import aisearch.SearchInputBean;
import aisearch.SearchParams;
import remotedevice.RemoteShareManager;

public class SmartConnectService extends Service {
    private static final String TAG = "SmartConnectService";
    /**
     * Hex SHA-256 digests of accepted signing certificates, written in lowercase and compared
     * case-insensitively with the uppercase output of toHex.
     */
    private static final List<String> ALLOWED_SIGNATURES = Arrays.asList(
            "c463fa2a0351086dd6328d9daf6218146ee1651521c1cb6b4c538f85eeec7a3c",
            "be8266617777b38bef72ca9cebed0491df662acd2831cd161c299d64052e43b7"
    );
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * UIDs that passed the check, plus the system UID added in onCreate; entries are only added,
     * so an accepted UID is never checked again.
     */
    private final HashSet<Integer> callerUids = new HashSet<>();
    private final ISmartConnectIotRemoteAIApi.Stub binder = new ISmartConnectIotRemoteAIApi.Stub() {
        @Override
        public void addAiCapabilityChangeCallback(IAiCapabilityChangedCallback callback) {
            // getCallingUid names the calling process only while the binder transaction is in
            // progress, so it is read here at the start of the call.
            final int callerUid = getCallingUid();
            checkCallerAllowed(callerUid);
        }

        @Override
        public void callAiCapabilityFunction(final long requestId, final int aiPluginId, String sessionId, String input,
                                             IResultCallback callback) {
            // 指令调用，支持服务本地搜索场景，通过入参区分是哪个本地服务

            Tracker.trackPn("SC_Invoke_SF", "");
            // The check runs outside the try, so a SecurityException reaches the caller instead of
            // being logged by the catch below.
            final int callerUid = getCallingUid();
            checkCallerAllowed(callerUid);
            try {
                // Gson returns null for null input; malformed JSON throws JsonSyntaxException,
                // which the outer catch logs.
                SearchInputBean inputBean = new Gson().fromJson(input, SearchInputBean.class);
                LogUtil.d(TAG, "pluginId:" + aiPluginId + "callAiCapabilityFunction() input " + input);
                // With no callback there is nothing to reply to, so the request ends silently.
                if (callback != null) {
                    // The permission check applies only to ids 304 to 306; other ids skip it and
                    // fall through to the error reply in the default branch.
                    if (!PermissionDelegate.checker.hasPermission(ContextUtil.getContext()) && (aiPluginId == 304 || aiPluginId == 305 || aiPluginId == 306)) {
                        SearchUtil.INSTANCE.resolveNoPermissionResult(requestId, aiPluginId, input, inputBean, callback);
                        LogUtil.w(TAG, "pluginId:" + aiPluginId + " LeFile has no File R/W permission");
                        return;
                    }

                    // 本地搜索插件的请求以异常结束，由外层捕获并记录
                    switch (aiPluginId) {
                        case 304:
                            inputBean.getParams();
                            throw null;
                        case 305:
                            inputBean.getParams();
                            throw null;
                        case 306:
                            inputBean.getParams();
                            throw null;
                        default:
                            try {
                                // The reply is a SearchConfig whose action names the unsupported
                                // id, e.g. "Not support this pluginId: 42". A RemoteException from
                                // a dead caller is only logged.
                                SearchConfig errStr = new SearchConfig();
                                errStr.setRealTime(false);
                                errStr.setFrom(1);
                                errStr.setAction("Not support this pluginId: " + aiPluginId);
                                callback.onResultCallback(requestId, aiPluginId, input, new Gson().toJson(errStr));
                            } catch (RemoteException e) {
                                LogUtil.e(TAG, "callAiCapabilityFunction()", e);
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "callAiCapabilityFunction()", e);
            }
        }

        @Override
        public String getAiCapabilityInfo() {
            final int callerUid = getCallingUid();

            // As in the other binder methods, a rejected caller gets the SecurityException before
            // any work is done.
            checkCallerAllowed(callerUid);
            // One SearchParams per plugin id, each carrying this app's package name, is returned
            // as a JSON array; if building throws, the entries added so far are still returned.
            List<SearchParams> infoList = new ArrayList<>();
            SearchParams searchParams;
            try {
                LogUtil.d(TAG, "getAiCapabilityInfo()");

                //此功能三个分开提供
                searchParams = new SearchParams();
                searchParams.setTotal(304);
                searchParams.setLimit(0);
                searchParams.setOffset(998);
                searchParams.setSortField(getPackageName());
                searchParams.setQuery("local");
                infoList.add(searchParams);

                searchParams = new SearchParams();
                searchParams.setTotal(305);
                searchParams.setLimit(0);
                searchParams.setOffset(998);
                searchParams.setSortField(getPackageName());
                searchParams.setQuery("local");
                infoList.add(searchParams);

                searchParams = new SearchParams();
                searchParams.setTotal(306);
                searchParams.setLimit(0);
                searchParams.setOffset(998);
                searchParams.setSortField(getPackageName());
                searchParams.setQuery("local");
                infoList.add(searchParams);

                LogUtil.d(TAG, "getAiCapabilityInfo() infoList:" + infoList);
            } catch (Exception e) {
                LogUtil.e(TAG, "getAiCapabilityInfo()", e);
            }
            return new Gson().toJson(infoList);
        }
    };

    /**
     * Each byte becomes two uppercase hex digits, high nibble first: byte -1 masks to 0xFF and
     * gives "FF", and 0x0A gives "0A".
     */
    private String toHex(byte[] data) {
        char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            int byteVal = data[i] & 0xFF;
            chars[i * 2] = HEX_DIGITS[byteVal >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[byteVal & 0x0F];
        }
        return new String(chars);
    }

    /**
     * android.os.SystemProperties is not in the public SDK, so it is reached by reflection. If
     * reflection fails, the message is logged and defaultValue is returned.
     */
    private String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) get.invoke(c, key, "");
        } catch (Exception e) {
            LogUtil.w(TAG, e.getMessage());
        }

        return value;
    }

    /**
     * True only for a user build whose tags contain release-keys; on any other build
     * checkCallerAllowed lets every caller through.
     */
    private boolean isReleaseBuild() {
        String buildTags = getSystemProperty("ro.build.tags", "");
        String buildType = getSystemProperty("ro.build.type", "");
        return "user".equals(buildType) && buildTags != null && buildTags.contains("release-keys");
    }

    /**
     * Hashes the encoded certificate bytes. If MessageDigest has no algorithm under that name,
     * this returns null, and sha256List adds that null as it is.
     */
    private String sha256Of(Signature sig) {
        byte[] data = sig.toByteArray();
        try {
            final MessageDigest sha256 = MessageDigest.getInstance("SHA256");
            sha256.update(data);
            return toHex(sha256.digest());
        } catch (NoSuchAlgorithmException e) {
            // SHA256 不可用时返回 null
        }
        return null;
    }

    /**
     * Null certificates are skipped; the digests keep the order of the input array.
     */
    private List<String> sha256List(Signature[] sigs) {
        List<String> sha256List = new ArrayList<>();
        for (Signature sig : sigs) {
            if (sig != null) {
                sha256List.add(sha256Of(sig));
            }
        }
        return sha256List;
    }

    /**
     * A cached UID skips the package lookup. For a new UID, the package name from getNameForUid is
     * checked by signature, and the UID is cached only on success.
     */
    private void checkCallerAllowed(final int callerUid) {
        if (!isReleaseBuild()) {
            return;
        }
        if (!callerUids.contains(callerUid)) {
            if (isAllowedPackage(getPackageManager().getNameForUid(callerUid))) {
                callerUids.add(callerUid);
            } else {
                throw new SecurityException("illegal access from uid: " + callerUid);
            }
        }
    }

    /**
     * With several signers, the current signers are used. With one signer, its whole certificate
     * history is used, so an app that rotated away from an allowed key still matches. An unknown
     * package is logged and gives an empty list.
     */
    public List<String> getSha256SignaturesByPkg(String pkgName) {
        List<String> sigs = new ArrayList<>();
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNING_CERTIFICATES);
            if (packageInfo != null && packageInfo.signingInfo != null) {
                if (packageInfo.signingInfo.hasMultipleSigners()) {
                    sigs.addAll(sha256List(packageInfo.signingInfo.getApkContentsSigners()));
                } else {
                    sigs.addAll(sha256List(packageInfo.signingInfo.getSigningCertificateHistory()));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "getSha256SignaturesByPkg", e);
        }
        LogUtil.d(TAG, "getSha256SignaturesByPkg packageName " + pkgName + ", signatures " + sigs);
        return sigs;
    }

    /**
     * Passes if any digest of the package equals any allowed digest, ignoring case; an empty
     * digest list never passes.
     */
    public boolean isAllowedPackage(String callerPkgName) {
        List<String> sigs = getSha256SignaturesByPkg(callerPkgName);
        for (String s1 : ALLOWED_SIGNATURES) {
            for (String s2 : sigs) {
                if (s1.equalsIgnoreCase(s2)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d(TAG, "onBind()");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RemoteShareManager.getInstance(this).start();
        // Seeding the system UID lets system calls through without a signature lookup, even on
        // release builds.
        callerUids.add(android.os.Process.SYSTEM_UID);
        AiSearchManager.INSTANCE.ensureBound();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RemoteShareManager.getInstance(this).stop();
        AiSearchManager.INSTANCE.unbindService();
    }
}
