package com.vmware.vim25;

/** Stand-in for the vim25 JAX-WS binding type of the same name, which no registry serves: called members only. */
public class ExtensionServerInfo {
	public String url;
	public String serverThumbprint;

	public String getUrl() {
		return url;
	}

	public String getServerThumbprint() {
		return serverThumbprint;
	}
}
