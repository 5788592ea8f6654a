/*
 * Status flags for an endpoint; the last update date is read from JSON through UTCDeserializer.
 */
package org.os.vmw.plugin.model;

import java.util.Date;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class EndpointStatus {
   public boolean active;
   public boolean monitored;
   public boolean initTaskCompleted;
			     
   @JsonDeserialize(using = UTCDeserializer.class)
   public Date lastUpdateDate;
}
