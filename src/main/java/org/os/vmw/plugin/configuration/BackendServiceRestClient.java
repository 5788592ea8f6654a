/*
 * Contract for the backend service: listing, adding, updating and deleting endpoints, health
 * status, monitored endpoints, monitoring reset and VM lookup, implemented over JDK connections
 * and over RestTemplate.
 */
package org.os.vmw.plugin.configuration;

import org.os.vmw.plugin.model.Endpoint;
import org.os.vmw.plugin.model.EndpointEx;
import org.os.vmw.plugin.model.HealthStatus;
import org.os.vmw.plugin.model.VMInfo;

public interface BackendServiceRestClient {
	public Endpoint[] getAllEndpoints();
	public EndpointEx[] getAllEndpointsEx();
	public HealthStatus getHealthStatus();
	public Endpoint[] getMonitoredEndpoints();
	public boolean resetMonitoring();
	public VMInfo getVMInfo(String serverGuid, String moref, String uuid);
	public void addEndpoint(Endpoint endpoint);
	public void updateEndpoint(Endpoint endpoint);
	public void deleteEndpoint(String id);
}
