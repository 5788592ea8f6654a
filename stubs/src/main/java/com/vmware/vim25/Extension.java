package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the vim25 JAX-WS binding type of the same name, which no registry serves: called members only. */
public class Extension {
	public String key;
	public List<ExtensionServerInfo> server = new ArrayList<ExtensionServerInfo>();

	public List<ExtensionServerInfo> getServer() {
		return server;
	}
}
