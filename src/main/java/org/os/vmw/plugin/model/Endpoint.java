/*
 * Plain public-field record of a configured endpoint with its credentials, url, type and
 * thumbprints, and no behaviour.
 */
package org.os.vmw.plugin.model;

public class Endpoint {
   public Long id;
   public String instanceid;
   public String domainName;
   public String username;
   public String clearPassword;
   public Integer version;
   public String extra_1;
   public String extra_2;
   public String url;
   public String type;
   public String thumbprints;
}
