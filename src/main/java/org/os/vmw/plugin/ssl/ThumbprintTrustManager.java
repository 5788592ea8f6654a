/*
 * Client and server chains get the same check. checkTrusted hashes the first certificate's encoded
 * bytes with SHA-1, writes them as upper-case hex with no separators and compares the result to
 * the thumbprint normalized once in the constructor. Any refusal is a CertificateException, which
 * ends the TLS handshake.
 */
package org.os.vmw.plugin.ssl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Trusts a peer only when the SHA-1 thumbprint of its leaf certificate equals the given one, as
 * vCenter writes it ("3A:7F:..."); case and colons do not count. While the thumbprint is null
 * every certificate is refused.
 */
public class ThumbprintTrustManager implements X509TrustManager {

	private static final Log _logger = LogFactory.getLog(ThumbprintTrustManager.class);

	/** The thumbprint in upper-case hex without colons, or null. */
	private final String thumbprint;

	public ThumbprintTrustManager(String thumbprint) {
		this.thumbprint = thumbprint == null ? null : normalize(thumbprint);
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		checkTrusted(chain);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		checkTrusted(chain);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// An empty array names no certificate authority as acceptable, so trust rests on the
		// thumbprint alone.
		return new X509Certificate[0];
	}

	private void checkTrusted(X509Certificate[] chain) throws CertificateException {
		// Checked first, so a null thumbprint refuses even an empty chain.
		if (thumbprint == null) {
			throw new CertificateException("No thumbprint is trusted");
		}
		if (chain == null || chain.length == 0) {
			throw new CertificateException("No certificate given");
		}
		String actual;
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(chain[0].getEncoded())) {
				// %02X prints a Byte as two unsigned digits, so -1 gives FF rather than FFFFFFFF,
				// which matches the normalized form.
				hex.append(String.format("%02X", b));
			}
			actual = hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new CertificateException(e);
		}
		if (!thumbprint.equals(actual)) {
			_logger.error("Certificate thumbprint " + actual + " is not the trusted one");
			throw new CertificateException("Certificate thumbprint " + actual + " is not trusted");
		}
	}

	private static String normalize(String thumbprint) {
		// For example, "3a:7f" becomes "3A7F".
		return thumbprint.replace(":", "").toUpperCase();
	}
}
