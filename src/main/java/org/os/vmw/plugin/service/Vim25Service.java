/*
 * Connects to one vSphere server's SOAP API for the logged-in user and fetches its ServiceContent
 * during construction. The constructor builds a TLS socket factory that trusts the server's
 * thumbprint. It then sets the endpoint address, session cookie header and transport properties on
 * the port's request context and calls retrieveServiceContent. Afterwards the getters hand out the
 * configured port and the fetched content for further calls such as findExtension.
 */
package org.os.vmw.plugin.service;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimService;
import com.vmware.vise.usersession.ServerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.MessageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.os.vmw.plugin.commons.tls.TlsProtocols;
import org.os.vmw.plugin.commons.tls.WrappedTlsSocketFactory;
import org.os.vmw.plugin.ssl.ThumbprintTrustManager;

/**
 * Service wrapper around VimService to return ServiceContent.
 *
 */
public class Vim25Service
{

	/** The Constant SERVICE_INSTANCE. */
	private static final String SERVICE_INSTANCE = "ServiceInstance";

	/**
	 * Request-context keys read by the JDK's internal JAX-WS HTTPS transport; because they are set
	 * per port, they override the process-wide defaults only for this wrapper's calls.
	 */
	private static final String HOSTNAME_VERIFIER =
	      "com.sun.xml.internal.ws.transport.https.client.hostname.verifier";
	private static final String SSL_SOCKET_FACTORY =
	      "com.sun.xml.internal.ws.transport.https.client.SSLSocketFactory";


	/** The vim port. */
	private final VimPortType vimPort = initializeVimPort();

	/** The service content. */
	private final ServiceContent serviceContent;

	/** The Constant _logger. */
	private static final Log _logger = LogFactory.getLog(Vim25Service.class);

	private static final HostnameVerifier hostNameVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(final String urlHostName,
				final SSLSession session) {
			return true;
		}
	};

	/**
	 * Instantiates a new VimService wrapper object.
	 *
	 * @param serverInfo
	 *            the server info
	 * 
	 * @throws RuntimeFaultFaultMsg
	 *             if the service content cannot be retrieved
	 */
	public Vim25Service(ServerInfo serverInfo)
			throws RuntimeFaultFaultMsg
	{
		final String sessionCookie = serverInfo.sessionCookie;
		final String serviceUrl = serverInfo.serviceUrl;
		final String serverThumbprint = serverInfo.thumbprint;

		if (_logger.isDebugEnabled()) {
			_logger.debug(
					"getServiceContent:" + " serviceUrl= " + serviceUrl
							+ ", serverThumbprint= " + serverThumbprint);
		}

		TrustManager tm[] = { new ThumbprintTrustManager( serverThumbprint) };
		WrappedTlsSocketFactory socketFactory = null;
		try {
			// Create an SSL context for the vCenter server
		    SSLContext sslCtx = SSLContext.getInstance("SSL");
			// No key managers are given, so no client certificate is offered, and trust comes
			// solely from the thumbprint trust manager.
			sslCtx.init(null, tm, null);
			
			// Create socket factory using TLS protocols specific to VC
			socketFactory = new WrappedTlsSocketFactory(sslCtx.getSocketFactory());
			socketFactory.setEnabledTlsProtocols(TlsProtocols.getProtocolsForVcClient());
		} catch (Exception e) {
			_logger.debug(e);
		}

		List<String> values = new ArrayList<String>();
		// The existing vSphere session is reused by sending its cookie, so no login call is
		// needed.
		values.add("vmware_soap_session=" + sessionCookie);
		Map<String, List<String>> reqHeaders = new HashMap<>();
		reqHeaders.put("Cookie", values);

		// vimPort is already set here because field initializers run before the constructor body.
		Map<String, Object> reqContext = ((BindingProvider) vimPort).getRequestContext();
		reqContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, serviceUrl);
		// Keeps cookies across later calls on this port.
		reqContext.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);
		reqContext.put(MessageContext.HTTP_REQUEST_HEADERS, reqHeaders);
		reqContext.put(SSL_SOCKET_FACTORY, socketFactory);
		reqContext.put(HOSTNAME_VERIFIER, hostNameVerifier);

		final ManagedObjectReference svcInstanceRef = new ManagedObjectReference();
		svcInstanceRef.setType(SERVICE_INSTANCE);
		svcInstanceRef.setValue(SERVICE_INSTANCE);
		// This is a remote call, and a RuntimeFaultFaultMsg propagates out of the constructor, so
		// no wrapper exists without its ServiceContent.
		this.serviceContent = vimPort.retrieveServiceContent(svcInstanceRef);
	}

	public ServiceContent getServiceContent()
	{
		return this.serviceContent;
	}

	public VimPortType getVimPort()
	{
		return this.vimPort;
	}

	/**
	 * Each wrapper gets its own VimService and port, so the request-context settings above are not
	 * shared between servers.
	 */
	private VimPortType initializeVimPort()
	{
		final VimService vimService = new VimService();
		return vimService.getVimPort();
	}

}
