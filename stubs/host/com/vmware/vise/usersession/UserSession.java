package com.vmware.vise.usersession;

/**
 * Stand-in for the host's user session: the servers the user is logged in to.
 */
public class UserSession {
	public ServerInfo[] serversInfo;
}
