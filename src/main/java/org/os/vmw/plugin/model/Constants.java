/*
 * Holds the shared string keys: the backend URL setting name and its default, the three custom
 * property names registered for VirtualMachine, the extraConfig key read for the OpenStack UUID,
 * and the plugin id.
 */
package org.os.vmw.plugin.model;

public class Constants {

	public static final String BACKEND_URL_PROP = "backend.baseurl";

	public static final String DEFAULT_BACKEND_URL = "http://localhost:8080/osvmw-server";

	public static final String ISOPENSTACKVM_PROPERTY = "osvmw:isopenstackvm";
	public static final String OSUUID_PROPERTY = "osvmw:osuuid";
	public static final String OSINFO_PROPERTY = "osvmw:osinfo";
	public static final String EXTRACONFIG_PROPERTY = "nvp.vm-uuid";
	public static final String VM_TYPE = "VirtualMachine";

	public static final String PLUGIN_ID = "org.os.vmw.plugin";

}
