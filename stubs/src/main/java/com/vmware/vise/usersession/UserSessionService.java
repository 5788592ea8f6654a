package com.vmware.vise.usersession;

import java.io.IOException;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

import standin.VCenter;

/**
 * Stand-in for the Web Client's user session service: one session, whose vCenter servers are the
 * "serversInfo" of the vCenter stand-in's settings file.
 */
public class UserSessionService {
	private final String clientId = UUID.randomUUID().toString();

	public UserSession getUserSession() {
		UserSession session = new UserSession();
		session.clientId = clientId;
		try {
			// Rereads the file on every call; the SDK service returns the logged-in user's
			// session.
			session.serversInfo = new ObjectMapper().readValue(VCenter.settings().path("serversInfo"),
					ServerInfo[].class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return session;
	}
}
