/*
 * Accepts a server certificate chain only when it passes three checks in order. Every certificate
 * must be within its validity dates. The chain must hold a vendor-domain certificate and also
 * another certificate whose SHA-256 fingerprint equals certSn1 or certSn2. Each certificate from
 * the leaf up to that pinned one must be signed by the next. Any failure throws
 * CertificateException and aborts the handshake; client certificates are not checked and no
 * issuers are advertised.
 */
package com.lenovo.lps.reaper.sdk.http;

import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.util.Logger;

import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.X509TrustManager;

final class PinnedTrustManager implements X509TrustManager {
	final String certSn1;
	final String certSn2;

	PinnedTrustManager(String certSn1, String certSn2) {
		this.certSn1 = certSn1;
		this.certSn2 = certSn2;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] x509Certificates,
			String authType) throws CertificateException {
		ArrayList list = new ArrayList();
		if (x509Certificates == null) throw new CertificateException();
		if (x509Certificates.length == 0) throw new CertificateException();

		// set when the chain contains a certificate issued to one of the vendor's own domains
		boolean hasVendorCert = false;
		int count = x509Certificates.length;
		for (int index = 0; index < count; index++) {
			X509Certificate x509Certificate = x509Certificates[index];
			// An expired or not-yet-valid certificate anywhere in the chain fails the whole check
			// before any matching.
			x509Certificate.checkValidity();
			try {
				String s = x509Certificate.getSubjectDN().getName();
				if (!TextUtils.isEmpty(s)) {
					// Only the first comma-separated part of the subject DN is compared by suffix;
					// a certificate whose DN or fingerprint fails is logged and skipped.
					String[] strArray = s.split(",");
					if (strArray != null && strArray.length != 0) {
						if (!strArray[0].endsWith("vendor.example") && !strArray[0].endsWith("vendor-store.example")) {
							String signatureStr = fingerprint(x509Certificate);
							list.add(signatureStr);
						} else {
							hasVendorCert = true;
						}
					}
				}
			} catch (Exception e) {
				Logger.debug(e.toString());
			}
		}

		// one of the other certificates must match a pinned SHA-256 fingerprint
		boolean pinned = !TextUtils.isEmpty(this.certSn1) && list.contains(this.certSn1);
		// An empty pin never matches, so at least one configured pin has to appear in list.
		if (!TextUtils.isEmpty(this.certSn2) && list.contains(this.certSn2)) pinned = true;

		if (!pinned || !hasVendorCert) {
			throw new CertificateException("CERT_INVALID");
		}

		// the chain from the server certificate up to the pinned certificate must be signed link by link
		int pinnedIndex = -1;
		// Finds the lowest index whose fingerprint is pinned; the list check limits this to
		// certificates outside the vendor domains.
		for (int index = 0; index < count && pinnedIndex < 0; index++) {
			String fp;
			try {
				fp = fingerprint(x509Certificates[index]);
			} catch (Exception e) {
				continue;
			}
			if (list.contains(fp) && (fp.equals(this.certSn1) || fp.equals(this.certSn2))) {
				pinnedIndex = index;
			}
		}
		if (pinnedIndex < 0) {
			throw new CertificateException("CERT_INVALID");
		}
		// Example: with the pin at index 2, certificate 0 is verified against the key of 1, and 1
		// against the key of 2; a pin at index 0 skips this loop.
		for (int index = 0; index < pinnedIndex; index++) {
			try {
				x509Certificates[index].verify(x509Certificates[index + 1].getPublicKey());
			} catch (CertificateException e) {
				throw e;
			} catch (Exception e) {
				throw new CertificateException("CERT_INVALID", e);
			}
		}
	}

	/**
	 * Hex-encodes the SHA-256 digest of the encoded certificate in lowercase and pads each byte to
	 * two digits, so 0x0A gives "0a" and the result always has 64 characters.
	 */
	private static String fingerprint(X509Certificate x509Certificate) throws Exception {
		MessageDigest messageDigest = MessageDigest.getInstance("SHA256");
		byte[] digest = messageDigest.digest(x509Certificate.getEncoded());
		StringBuilder hexString = new StringBuilder();
		for (int i = 0; i < digest.length; i++) {
			if ((digest[i] & 0XFF) < 0x10)
				hexString.append("0");
			hexString.append(Long.toString(digest[i] & 0XFF, 0x10));
		}
		return hexString.toString();
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		Logger.debug("X509Certificate");
		return new X509Certificate[0];
	}
}
