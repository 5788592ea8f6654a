/*
 * Supplies the protocol lists for the backend and vCenter client factories; each getter returns a
 * copy, so a caller editing its array leaves later callers' lists unchanged.
 */
package org.os.vmw.plugin.commons.tls;

/**
 * The TLS protocol versions each kind of client may use.
 */
public class TlsProtocols {

	private static final String[] BACKEND_CLIENT_PROTOCOLS = { "TLSv1.2" };
	private static final String[] VC_CLIENT_PROTOCOLS = { "TLSv1.2" };

	public static String[] getProtocolsForBackendClient() {
		return BACKEND_CLIENT_PROTOCOLS.clone();
	}

	public static String[] getProtocolsForVcClient() {
		return VC_CLIENT_PROTOCOLS.clone();
	}
}
