/*
 * Implements the provider contract as a thin pass-through. Every endpoint, health and monitoring
 * call goes straight to the BackendServiceRestClient bean qualified "JdkClient", while the backend
 * URL is read from and written to the injected PluginConfig. The class keeps no state of its own,
 * so both beans must be injected before any method runs. Results and exceptions from the client
 * reach the caller unchanged.
 */
package org.os.vmw.plugin.service;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.os.vmw.plugin.configuration.BackendServiceRestClient;
import org.os.vmw.plugin.configuration.PluginConfig;
import org.os.vmw.plugin.model.Endpoint;
import org.os.vmw.plugin.model.EndpointEx;
import org.os.vmw.plugin.model.HealthStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * The Class OpenstackProviderImpl. This class consumes back end provider remote
 * APIs. It uses the "JdkClient" rest client to invoke remote services.
 */
@Component("OpenstackProviderImpl")
public class OpenstackProviderImpl implements OpenstackProvider
{

	/** The Constant _logger. */
	private static final Log _logger = LogFactory.getLog(OpenstackProviderImpl.class);

	/** The client. */
	@Autowired
	@Qualifier("JdkClient")
	private BackendServiceRestClient client;

	/** The config. */
	@Autowired
	private PluginConfig config;

	/* (non-Javadoc)
	 * @see org.os.vmw.plugin.service.OpenstackProvider#getEndpoints()
	 */
	@Override
	public Endpoint[] getEndpoints()
	{
		return client.getAllEndpoints();
	}
	
	/* (non-Javadoc)
	 * @see org.os.vmw.plugin.service.OpenstackProvider#getEndpointsEx()
	 */
	@Override
	public EndpointEx[] getEndpointsEx()
	{
		return client.getAllEndpointsEx();
	}


	/* (non-Javadoc)
	 * @see org.os.vmw.plugin.service.OpenstackProvider#getBackendUrl()
	 */
	@Override
	public String getBackendUrl()
	{
		// Reads the base URL from the shared PluginConfig, so it reflects the last setBackendUrl
		// made on that bean.
		return config.getBaseUrl();
	}

	/* (non-Javadoc)
	 * @see org.os.vmw.plugin.service.OpenstackProvider#setBackendUrl(java.lang.String)
	 */
	@Override
	public void setBackendUrl(String url)
	{
		// Only the config value changes; nothing here contacts the backend to check the new URL.
		config.setBaseUrl(url);

		_logger.info("updated the Backend URL with " + url);
	}

	/* (non-Javadoc)
	 * @see org.os.vmw.plugin.service.OpenstackProvider#addEndpoint(org.os.vmw.plugin.model.Endpoint)
	 */
	@Override
	public void addEndpoint(Endpoint endpoint)
	{
		client.addEndpoint(endpoint);
		// Logged only after the client call returns without throwing, so a failed add leaves no
		// success message.
		_logger.info("Added new Endpoint Successfully");
		_logger.debug(endpoint.type + ", " + endpoint.url + ", " + endpoint.username);
	}

	/* (non-Javadoc)
	 * @see org.os.vmw.plugin.service.OpenstackProvider#updateEndpoint(org.os.vmw.plugin.model.Endpoint)
	 */
	@Override
	public void updateEndpoint(Endpoint endpoint)
	{
		client.updateEndpoint(endpoint);
		_logger.info("Updated Endpoint Successfully");
		_logger.debug(endpoint.type + ", " + endpoint.url + ", " + endpoint.username);
	}

	/* (non-Javadoc)
	 * @see org.os.vmw.plugin.service.OpenstackProvider#deleteEndpoint(java.lang.String)
	 */
	@Override
	public void deleteEndpoint(String id)
	{
		// As with add and update, the success line is written only when the client call completes.
		client.deleteEndpoint(id);
		_logger.info("Deleted Endpoint Successfully");
	}

	/* (non-Javadoc)
	 * @see org.os.vmw.plugin.service.OpenstackProvider#getMonitoredEndpoints()
	 */
	@Override
	public Endpoint[] getMonitoredEndpoints()
	{
		return client.getMonitoredEndpoints();
	}

	/* (non-Javadoc)
	 * @see org.os.vmw.plugin.service.OpenstackProvider#resetMonitoring()
	 */
	@Override
	public boolean resetMonitoring()
	{
		// The boolean comes straight from the client; this method adds no handling for a false
		// result.
		return client.resetMonitoring();
	}
	
	/* (non-Javadoc)
	 * @see org.os.vmw.plugin.service.OpenstackProvider#getHealthStatus()
	 */
	@Override
	public HealthStatus getHealthStatus() 
	{
		return client.getHealthStatus();
	}
}
