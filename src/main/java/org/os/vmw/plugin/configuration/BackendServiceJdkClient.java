/*
 * Implements the backend client contract on top of JdkRestClient, building each URL from
 * PluginConfig. Every method first copies the thumbprint from PluginConfig into the shared
 * JdkRestClient, because that client keeps it as a field and builds its TLS trust from it on each
 * request. The read methods turn an OpenstackProviderException into an empty or default result.
 * addEndpoint, updateEndpoint and deleteEndpoint log it and rethrow it. resetMonitoring catches
 * nothing, so its failures reach the caller.
 */
package org.os.vmw.plugin.configuration;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.os.vmw.plugin.client.JdkRestClient;
import org.os.vmw.plugin.model.Endpoint;
import org.os.vmw.plugin.model.EndpointEx;
import org.os.vmw.plugin.model.HealthStatus;
import org.os.vmw.plugin.model.OpenstackProviderException;
import org.os.vmw.plugin.model.VMInfo;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component("BackendServiceJdkClient")
@Qualifier("JdkClient")
public class BackendServiceJdkClient implements BackendServiceRestClient {

	@Autowired
	JdkRestClient restClient;
	
	@Autowired
	PluginConfig config;

	private static final Log _logger = LogFactory
			.getLog(BackendServiceJdkClient.class);

	public BackendServiceJdkClient() {
	}

	/**
	 * Reading the thumbprint may make PluginConfig reload the registration data if it is more than
	 * thirty minutes old. The reload also refreshes the base URL that the following request uses.
	 */
	public void setThumbprint() {
		restClient.setTrustedThumbprint(config.getThumbprint());
	}

	@Override
	public Endpoint[] getAllEndpoints() {
		try {
			_logger.info("Retrieving all the Endpoints");
			setThumbprint();
			return restClient
					.getForObject(config.getConfigUrl(), Endpoint[].class);
		} catch (OpenstackProviderException e) {
			_logger.error("Error retrieving the endpoints", e);
			// An empty array, not null, lets callers iterate the result without a check after a
			// failure.
			return new Endpoint[0];
		}
	}
	@Override
	public EndpointEx[] getAllEndpointsEx() {
		try {
			_logger.info("Retrieving all the Endpoints with status");
			setThumbprint();
			// Resolves to the base URL followed by "/endpoints/withstatus".
			return restClient.getForObject(config.getConfigUrl()+"/withstatus",
					EndpointEx[].class);
		} catch (OpenstackProviderException e) {
			_logger.error("Error retrieving the endpoints with status", e);
			return new EndpointEx[0];
		}
	}
	@Override
	public HealthStatus getHealthStatus() {
		try {
			setThumbprint();
			_logger.info("Retrieving HealthStatus for the backend");
			return restClient.getForObject(
					config.getHealthStatusUrl(),
					HealthStatus.class);
		} catch (OpenstackProviderException e) {
			_logger.error("Error retrieving HealthStatus for the backend", e);
			// Fallback status marked as failed, with a single message telling the user to check
			// that the backend is running.
			HealthStatus errorStatus=new HealthStatus();
			errorStatus.overallStatus=false;
			errorStatus.msgs=new String[1];
			errorStatus.msgs[0]="Error retrieving HealthStatus for the backend. Make sure that the backend service is running";
			return errorStatus;
		}
	}
	@Override
	public Endpoint[] getMonitoredEndpoints() {
		try {
			setThumbprint();
			_logger.info("Retrieving all the Monitored Endpoints");
			return restClient.getForObject(
					config.getMonitoredListUrl(),
					Endpoint[].class);
		} catch (OpenstackProviderException e) {
			_logger.error("Error retrieving the endpoints", e);
			return new Endpoint[0];
		}
	}
	@Override
	public boolean resetMonitoring() {
		setThumbprint();
		_logger.info("Resetting the monitoring services on the backend");
		ResponseEntity<String> response = 
				restClient.getForEntity(config.getServiceResetUrl(), 
						String.class);
		// Only 200 counts as success, so a 204 or any other 2xx returns false. A request failure
		// throws OpenstackProviderException to the caller.
		if (response.getStatusCode()!=HttpStatus.OK)
			return false;
		return true;
	}


	@Override
	public VMInfo getVMInfo(String serverGuid, String moref, String uuid) {
		// The keys must match the placeholders {uuid}, {vmmoref} and {vcinstance} in the template
		// from getVmInfoUrl.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uuid", uuid);
		params.put("vmmoref", moref);
		params.put("vcinstance", serverGuid);
		try {
			setThumbprint();
			_logger.info("Retrieving VMInfo for uuid:"+uuid+" vmmoref:"+moref+" vcinstance:"+serverGuid);
			return restClient.getForObject(config.getVmInfoUrl(), VMInfo.class, params);
		} catch (OpenstackProviderException e) {
			_logger.error("Error retrieving VMInfo for uuid:"+uuid+" vmmoref:"+moref+" vcinstance:"+serverGuid, e);
			// An empty VMInfo is returned when the lookup fails.
			return new VMInfo();
		}
	}

	@Override
	public void addEndpoint(Endpoint endpoint) {
		try {
			setThumbprint();
			_logger.info("Adding the Endpoint ");
			ResponseEntity<Endpoint> resp = restClient
					.postForEntity(config.getConfigUrl(), endpoint,
							Endpoint.class);
			_logger.info("Server responded with " + resp.getStatusCode());
			_logger.info("Added the Endpoint " + endpoint.type + ", "
					+ endpoint.url);
		} catch (OpenstackProviderException e) {
			_logger.error("Error adding the endpoints", e);
			throw e;
		}
	}

	@Override
	public void updateEndpoint(Endpoint endpoint) {
		try {
			setThumbprint();
			_logger.info("Updating the Endpoint " + endpoint.id);
			// "{param}" is filled with endpoint.id, so the id "7" gives the base URL followed by
			// "/endpoints/7".
			restClient.put(config.getConfigUrl()+"/{param}", endpoint, endpoint.id);
			_logger.info("Updated the Endpoint " + endpoint.id);
		} catch (OpenstackProviderException e) {
			_logger.error("Error updating the endpoints", e);
			throw e;
		}
	}

	@Override
	public void deleteEndpoint(String id) {
		try {
			setThumbprint();
			_logger.info("Deleting the Endpoint " + id);
			// "{id}" is filled with id, giving the base URL followed by "/endpoints/" and then the
			// id.
			restClient.delete(config.getConfigUrl()+"/{id}", id);
			_logger.info("Deleted the Endpoint " + id);
		} catch (OpenstackProviderException e) {
			_logger.error("Error deleting the endpoint", e);
			throw e;
		}
	}

}
