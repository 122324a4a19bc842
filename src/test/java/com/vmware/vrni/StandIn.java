package com.vmware.vrni;

import com.vmware.vrni.helper.InstallCert;
import com.vmware.vrni.model.vrniplugin.ResponseType;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;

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

	/** A server with the stand-in's certificate on a free port that answers every call with this body. */
	public StandIn(String body) throws Exception {
		this(new File("stubs/data.json"), 0);
		ServerConnector connector = (ServerConnector) server.getConnectors()[0];
		int port = connector.getLocalPort();
		server.stop();
		connector.setPort(port);
		server.setHandler(new AbstractHandler() {
			@Override
			public void handle(String target, Request baseRequest, HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				baseRequest.setHandled(true);
				response.getWriter().write(body);
			}
		});
		server.start();
	}

	/** A login answer whose Set-Cookie list has the session cookie before the expiry cookie. */
	public static ResponseType sessionCookieFirst() {
		ResponseType login = new ResponseType(200, "", "{\"csrfToken\":\"token\",\"statusCode\":{\"codeStr\":\"OK\"}}");
		login.setHeaders(Map.of("Set-Cookie", List.of("VRNI-JSESSIONID=s1; Path=/; Secure",
				"SESSION-EXPIRY=1; Path=/; Expires=Fri, 18 Dec 2026 03:06:43 GMT")));
		return login;
	}

	/** The same server anew, on the same port: its logins are gone. */
	public StandIn restart() throws Exception {
		server.stop();
		return new StandIn(new File("stubs/data.json"), Integer.parseInt(host.split(":")[1]));
	}
}
