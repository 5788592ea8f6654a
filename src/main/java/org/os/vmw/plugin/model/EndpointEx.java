/*
 * Pairs an endpoint with its current status in one object.
 */
package org.os.vmw.plugin.model;

public class EndpointEx {
   public Endpoint    endpoint;
   public EndpointStatus status;
}
