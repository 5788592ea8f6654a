/*
 * Wraps an existing SSLSocketFactory. Every createSocket variant asks the delegate for the socket
 * and passes it through wrap, which narrows the enabled protocols before the caller sees the
 * socket. Cipher-suite queries go straight to the delegate. Only sockets made after
 * setEnabledTlsProtocols get the list; earlier ones keep what they had.
 */
package org.os.vmw.plugin.commons.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Delegates to the wrapped factory and enables only the given protocols on every socket it makes.
 */
public class WrappedTlsSocketFactory extends SSLSocketFactory {

	private final SSLSocketFactory delegate;

	/** null leaves the wrapped factory's protocols as they are. */
	private String[] enabledTlsProtocols;

	public WrappedTlsSocketFactory(SSLSocketFactory delegate) {
		this.delegate = delegate;
	}

	public void setEnabledTlsProtocols(String[] enabledTlsProtocols) {
		this.enabledTlsProtocols = enabledTlsProtocols;
	}

	/**
	 * The protocols are set before any handshake, so they decide what the socket offers. A non-SSL
	 * socket comes back untouched, and a protocol name the socket does not support makes
	 * setEnabledProtocols throw IllegalArgumentException.
	 */
	private Socket wrap(Socket socket) {
		if (enabledTlsProtocols != null && socket instanceof SSLSocket) {
			((SSLSocket) socket).setEnabledProtocols(enabledTlsProtocols);
		}
		return socket;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket() throws IOException {
		return wrap(delegate.createSocket());
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return wrap(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return wrap(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
			throws IOException {
		return wrap(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return wrap(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
			throws IOException {
		return wrap(delegate.createSocket(address, port, localAddress, localPort));
	}
}
