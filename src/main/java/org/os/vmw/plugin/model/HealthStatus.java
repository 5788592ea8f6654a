/*
 * Overall and configuration health flags plus accompanying message strings.
 */
package org.os.vmw.plugin.model;

public class HealthStatus {
   public boolean overallStatus;
   public boolean configStatus;
   public String[] msgs;
}
