/*
 * Implements the same backend contract with an injected Spring RestTemplate, building each URL
 * from PluginConfig. No thumbprint handling happens here. The read methods catch
 * RestClientException and return an empty or default result. addEndpoint and updateEndpoint
 * rethrow it as a RuntimeException that carries only its message, while deleteEndpoint only logs
 * it. resetMonitoring catches nothing, so its failures reach the caller.
 */
package org.os.vmw.plugin.configuration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.os.vmw.plugin.model.Endpoint;
import org.os.vmw.plugin.model.EndpointEx;
import org.os.vmw.plugin.model.HealthStatus;
import org.os.vmw.plugin.model.VMInfo;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class BackendServiceSpringClient implements BackendServiceRestClient {

	@Autowired
	RestTemplate restTemplate;
	
	@Autowired
	PluginConfig config;

	private static final Log _logger = LogFactory
			.getLog(BackendServiceSpringClient.class);

	public BackendServiceSpringClient() {
	}

	@Override
	public Endpoint[] getAllEndpoints() {
		try {
			_logger.info("Retrieving all the Endpoints");
			// RestTemplate maps the JSON array response straight to Endpoint[]. On failure an
			// empty array is returned instead of null.
			return restTemplate.getForObject(config.getConfigUrl(),
					Endpoint[].class);
		} catch (RestClientException e) {
			_logger.error("Error retrieving the endpoints", e);
			return new Endpoint[0];
		}
	}

	@Override
	public EndpointEx[] getAllEndpointsEx() {
		try {
			_logger.info("Retrieving all the Endpoints with status");
			return restTemplate.getForObject(
					config.getConfigUrl() + "/withstatus", EndpointEx[].class);
		} catch (RestClientException e) {
			_logger.error("Error retrieving the endpoints with status", e);
			return new EndpointEx[0];
		}
	}

	@Override
	public HealthStatus getHealthStatus() {
		try {
			_logger.info("Retrieving HealthStatus for the backend");
			return restTemplate.getForObject(config.getHealthStatusUrl(),
					HealthStatus.class);
		} catch (RestClientException e) {
			_logger.error("Error retrieving HealthStatus for the backend", e);
			// Fallback status holding one message that tells the user to make sure the backend
			// service is running.
			HealthStatus errorStatus = new HealthStatus();
			errorStatus.msgs = new String[1];
			errorStatus.msgs[0] = "Error retrieving HealthStatus for the backend. Make sure that the backend service is running";
			return errorStatus;
		}
	}

	@Override
	public Endpoint[] getMonitoredEndpoints() {
		try {
			_logger.info("Retrieving all the Monitored Endpoints");
			return restTemplate.getForObject(config.getMonitoredListUrl(),
					Endpoint[].class);
		} catch (RestClientException e) {
			_logger.error("Error retrieving the endpoints", e);
			return new Endpoint[0];
		}
	}

	@Override
	public boolean resetMonitoring() {
		_logger.info("Resetting the monitoring services on the backend");
		ResponseEntity<String> response = restTemplate.getForEntity(
				config.getServiceResetUrl(), String.class);
		// Only 200 counts as success, so any other 2xx status returns false.
		if (response.getStatusCode() != HttpStatus.OK)
			return false;
		return true;
	}

	@Override
	public VMInfo getVMInfo(String serverGuid, String moref, String uuid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uuid", uuid);
		params.put("vmmoref", moref);
		params.put("vcinstance", serverGuid);
		try {
			_logger.info("Retrieving VMInfo for uuid:"+uuid+" vmmoref:"+moref+" vcinstance:"+serverGuid);
			// This RestTemplate overload fills the named placeholders of the template from params.
			// The keys must match {uuid}, {vmmoref} and {vcinstance}.
			return restTemplate.getForObject(config.getVmInfoUrl(),
					VMInfo.class, params);
		} catch (RestClientException e) {
			_logger.error("Error retrieving VMInfo for uuid:"+uuid+" vmmoref:"+moref+" vcinstance:"+serverGuid, e);
			return new VMInfo();
		}
	}

	@Override
	public void addEndpoint(Endpoint endpoint) {
		try {
			// Wrapping the endpoint with JSON headers makes RestTemplate send it with Content-Type
			// and Accept set to application/json.
			HttpEntity<Endpoint> entity = new HttpEntity<Endpoint>(endpoint,
					getJsonHeaders());
			_logger.info("Adding the Endpoint ");
			ResponseEntity<Endpoint> resp = restTemplate
					.postForEntity(config.getConfigUrl(), entity,
							Endpoint.class);
			_logger.info("Server responded with " + resp.getStatusCode());
			_logger.info("Added the Endpoint " + endpoint.type + ", "
					+ endpoint.url);
		} catch (RestClientException e) {
			_logger.error("Error adding the endpoints", e);
			// Only the message goes into the new exception. The full cause appears only in the log
			// entry written above.
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public void updateEndpoint(Endpoint endpoint) {
		try {
			HttpEntity<Endpoint> entity = new HttpEntity<Endpoint>(endpoint,
					getJsonHeaders());
			_logger.info("Updating the Endpoint " + endpoint.id);
			// "{param}" is filled with endpoint.id, and the entity carries the JSON headers.
			restTemplate.put(config.getConfigUrl() + "/{param}", entity, endpoint.id);
			_logger.info("Updated the Endpoint " + endpoint.id);
		} catch (RestClientException e) {
			_logger.error("Error updating the endpoints", e);
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public void deleteEndpoint(String id) {
		try {
			_logger.info("Deleting the Endpoint " + id);
			// "{id}" is filled with id. A failure is logged and the method returns normally.
			restTemplate.delete(config.getConfigUrl()+"/{id}", id);
			_logger.info("Deleted the Endpoint " + id);
		} catch (RestClientException e) {
			_logger.error("Error deleting the endpoint", e);
		}
	}
	
	/**
	 * Builds a new header set on each call, so no caller shares one instance.
	 */
	private static HttpHeaders getJsonHeaders() {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
		return headers;
	}

}
