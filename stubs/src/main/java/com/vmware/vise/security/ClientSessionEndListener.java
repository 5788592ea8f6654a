package com.vmware.vise.security;

/** Stand-in for the vSphere Web Client SDK type of the same name, which no registry serves: called members only. */
public interface ClientSessionEndListener {
	void sessionEnded(String clientId);
}
