/*
 * Defines what the plugin can ask of the backend service: endpoint listings in plain and extended
 * form, health and monitoring data, a reset of monitoring, the backend base URL, and changes to
 * single endpoints. Endpoints are added and updated as whole objects but deleted by id alone.
 * Callers depend only on this contract, and OpenstackProviderImpl fulfils it by handing each call
 * to a REST client.
 */
package org.os.vmw.plugin.service;

import org.os.vmw.plugin.model.Endpoint;
import org.os.vmw.plugin.model.EndpointEx;
import org.os.vmw.plugin.model.HealthStatus;

public interface OpenstackProvider
{

	/**
	 * Gets the all the endpoints supported.
	 *
	 * @return the all the endpoints supported.
	 */
	public abstract Endpoint[] getEndpoints();
	
	/**
	 * Gets the all the endpoints ex (extended).
	 *
	 * @return the all the endpoints ex (extended).
	 */
	public abstract EndpointEx[] getEndpointsEx();
	
	/**
	 * Gets the health status of the endpoints.
	 *
	 * @return the endpoint health.
	 */
	public abstract HealthStatus getHealthStatus();
	
	/**
	 * Gets the endpoints that was added by user to be monitored and has health information.
	 *
	 * @return the monitored endpoints.
	 */
	public abstract Endpoint[] getMonitoredEndpoints();

	/**
	 * Resets the monitoring history and refresh the monitored Endpoint URL.
	 */
	public abstract boolean resetMonitoring();
	
	/**
	 * Gets the backend URL.
	 *
	 * @return the backend URL.
	 */
	public abstract String getBackendUrl();
	
	/**
	 * Sets the backend URL.
	 *
	 * @param url the new backend url
	 */
	public abstract void setBackendUrl(String url);
	
	/**
	 * Adds the endpoint.
	 *
	 * @param endpoint the endpoint to be added
	 */
	public abstract void addEndpoint(Endpoint endpoint); 
	
	/**
	 * Update endpoint.
	 *
	 * @param endpoint the end point details to be updated.
	 */
	public abstract void updateEndpoint(Endpoint endpoint);
	
	/**
	 * Delete endpoint.
	 *
	 * @param id the id of the end point to be deleted.
	 */
	public abstract void deleteEndpoint(String id);
	
	
}
