package com.vmware.vim25;

import standin.VCenter;

/**
 * Stand-in for the vim25 JAX-WS service, which no registry serves. Its port is the vCenter
 * stand-in, standin.VCenter.
 */
public class VimService {
	public VimPortType getVimPort() {
		// Here a local object answers the calls; the JAX-WS service's port is a proxy that sends
		// SOAP requests.
		return new VCenter();
	}
}
