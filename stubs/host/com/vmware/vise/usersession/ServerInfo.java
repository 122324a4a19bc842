package com.vmware.vise.usersession;

/**
 * Stand-in for the host's description of one server of a user session.
 */
public class ServerInfo {
	public String name;
}
