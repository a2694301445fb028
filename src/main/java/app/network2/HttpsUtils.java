/*
 * Builds TLS settings for HTTP clients: an SSLSocketFactory paired with the X509TrustManager it
 * was initialised with, plus a hostname verifier. createSslConfig can take client keys from a BKS
 * keystore and trust anchors from X.509 certificate streams. When neither an explicit trust
 * manager nor usable certificates are given, it falls back to the platform trust manager. The only
 * public entry, createDefaultSslConfig, passes none of these, so the published config uses
 * platform trust and no client key.
 */
package app.network2;

import android.annotation.SuppressLint;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.Util;

public class HttpsUtils {

    /**
     * Holds the socket factory together with the trust manager that initialised it, so the two can
     * be passed on as a matched pair.
     */
    public static class SslConfig {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * Returns the first element that is an X509TrustManager, or null when there is none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    /**
     * The three nulls fill trustManager, bksFile and password, leaving certificates as an empty
     * array. So no key managers or custom trust are built, and the platform trust manager is used.
     */
    public static SslConfig createDefaultSslConfig() {
        return createSslConfig(null, null, null);
    }

    /**
     * An explicit trustManager wins. Otherwise the first X509 manager built from certificates is
     * used, and the platform one when no certificate-based managers exist. Algorithm or init
     * failures become an AssertionError, an unchecked error, instead of a partly filled config.
     */
    private static SslConfig createSslConfig(X509TrustManager trustManager, InputStream bksFile, String password, InputStream... certificates) {

        SslConfig sslConfig = new SslConfig();

        try {
            // keyManagers may be null, in which case SSLContext.init falls back to default key
            // managers.
            KeyManager[] keyManagers = prepareKeyManagers(bksFile, password);
            TrustManager[] trustManagers = prepareTrustManagers(certificates);
            if (trustManager == null) {
                if (trustManagers != null) {
                    trustManager = findX509TrustManager(trustManagers);
                } else {
                    trustManager = Util.platformTrustManager();
                }
            }

            // 创建TLS类型的SSLContext对象，that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Initialize the SSLContext to work with our key managers.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);

            sslConfig.socketFactory = sslContext.getSocketFactory();
            sslConfig.trustManager = trustManager;

            return sslConfig;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
            Logger.getLogger("utils_HttpsUtils").warning("getSslSocketFactoryBase error" + e.getMessage());
            throw new AssertionError(e);
        }
    }

    /**
     * Needs both the keystore stream and the password; the same password opens the BKS store and
     * its keys. Returns null when either is missing or anything fails, so the context is built
     * without client keys.
     */
    private static KeyManager[] prepareKeyManagers(InputStream bksFile, String password) {
        try {
            if (bksFile == null || password == null) return null;

            KeyStore clientKeyStore = KeyStore.getInstance("BKS");
            clientKeyStore.load(bksFile, password.toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(clientKeyStore, password.toCharArray());
            return keyManagerFactory.getKeyManagers();
        } catch (Exception e) {
            LogUtil.e("utils_HttpsUtils", "prepareKeyManager error:" + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads each certificate stream into an empty in-memory keystore under the aliases 0, 1, 2 and
     * so on, closing each stream after parsing. Trust managers are then built from that store.
     * Null or empty input, or any failure, returns null, which createSslConfig treats as no custom
     * trust.
     */
    private static TrustManager[] prepareTrustManagers(InputStream... certificates) {
        try {
            if (certificates == null || certificates.length <= 0) return null;

            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) starts an empty keystore instead of reading one from a stream.
            keyStore.load(null);
            int index = 0;

            for(int length = certificates.length; index < length; ++index) {
                InputStream certificate = certificates[index];
                keyStore.setCertificateEntry(Integer.toString(index), certificateFactory.generateCertificate(certificate));

                try {
                    if (certificate != null) {
                        certificate.close();
                    }
                } catch (IOException e) {
                    LogUtil.e("utils_HttpsUtils", "prepareTrustManager certStream.close() error" + e.getMessage());
                    e.printStackTrace();
                }
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            return trustManagerFactory.getTrustManagers();
        } catch (Exception e) {
            LogUtil.e("utils_HttpsUtils", "prepareTrustManager error" + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks HttpsURLConnection's current default verifier at each call, so a later change to that
     * default takes effect here.
     */
    public static HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        @SuppressLint("BadHostnameVerifier")
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
}
