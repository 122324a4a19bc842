package com.vmware.vise.usersession;

/**
 * Stand-in for the host's session service, which the web client hands to its plug-ins. Its user
 * session has one server, named by the system property vc.host; with that unset there is no
 * session.
 */
public class UserSessionService {

	public UserSession getUserSession() {
		String host = System.getProperty("vc.host");
		if (host == null)
			return null;
		ServerInfo server = new ServerInfo();
		server.name = host;
		UserSession session = new UserSession();
		session.serversInfo = new ServerInfo[] { server };
		return session;
	}
}
