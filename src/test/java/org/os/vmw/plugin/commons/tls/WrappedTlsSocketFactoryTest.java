/*
 * Checks that an unconnected socket and one connected to a plain ServerSocket both come out of the
 * factory with only TLSv1.2 enabled.
 */
package org.os.vmw.plugin.commons.tls;

import static org.junit.Assert.assertArrayEquals;

import java.net.ServerSocket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.junit.Test;

public class WrappedTlsSocketFactoryTest {

	@Test
	public void socketsCarryTheAllowedProtocols() throws Exception {
		WrappedTlsSocketFactory factory = new WrappedTlsSocketFactory(SSLContext.getDefault().getSocketFactory());
		factory.setEnabledTlsProtocols(TlsProtocols.getProtocolsForBackendClient());
		String[] expected = { "TLSv1.2" };
		// A plain ServerSocket is enough: the TCP connect completes, and no handshake starts until
		// the socket does I/O, which the test never does.
		try (SSLSocket unconnected = (SSLSocket) factory.createSocket();
				ServerSocket server = new ServerSocket(0);
				SSLSocket connected = (SSLSocket) factory.createSocket("localhost", server.getLocalPort())) {
			assertArrayEquals(expected, unconnected.getEnabledProtocols());
			assertArrayEquals(expected, connected.getEnabledProtocols());
		}
	}
}
