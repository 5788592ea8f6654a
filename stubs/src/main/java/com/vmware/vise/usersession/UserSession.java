package com.vmware.vise.usersession;

/** Stand-in for the vSphere Web Client SDK type of the same name, which no registry serves: called members only. */
public class UserSession {
	public String clientId;
	public ServerInfo[] serversInfo;
}
