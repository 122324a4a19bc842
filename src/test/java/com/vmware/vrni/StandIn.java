package com.vmware.vrni;

import com.vmware.vrni.helper.InstallCert;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import standin.StandInServer;

/**
 * Test helper: a stand-in server with the data of stubs/data.json (or of the given file) on a free
 * port, its certificate in the trust store.
 */
public class StandIn {
	public final Server server;
	public final String host;

	public StandIn() throws Exception {
		this(new File("stubs/data.json"), 0);
	}

	public StandIn(File data, int port) throws Exception {
		server = StandInServer.start(port, data, "localhost");
		host = "localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		if (!InstallCert.verifyCert(host))
			InstallCert.installCert(host);
	}

	/** The same server anew, on the same port: its logins are gone. */
	public StandIn restart() throws Exception {
		server.stop();
		return new StandIn(new File("stubs/data.json"), Integer.parseInt(host.split(":")[1]));
	}
}
