/*
 * Plain public-field record of a VM's details: ids, tenant and user, creation and update times as
 * strings, status, flavor, name, IP address list, network and original size.
 */
package org.os.vmw.plugin.model;

import java.util.List;

public class VMInfo {
   public String serverid;
   public String tenantid;
   public String tenantname;
   public String userid;
   public String username;
   public String vmcreated;
   public String vmupdated;
   public String status;
   public String flavor;
   public String servername;
   public List<String> ipaddresses;
   public String network;
   public String originalsize;
}
