package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.os.vmw.plugin.model.Endpoint;
import org.os.vmw.plugin.model.EndpointEx;
import org.os.vmw.plugin.model.EndpointStatus;
import org.os.vmw.plugin.model.EndpointType;
import org.os.vmw.plugin.model.HealthStatus;
import org.os.vmw.plugin.model.VMInfo;

/**
 * Stand-in for the backend service "osvmw-server": an HTTPS server with JSON through Jackson 1
 * that keeps the endpoints in memory and serves the paths that PluginConfig builds, at
 * https://localhost:PORT/osvmw-server. Its certificate is in stubs/backend.p12, whose thumbprint
 * stubs/vcenter.json registers; the VMs' OpenStack data comes from stubs/vminfo.json. Each
 * monitoring pass checks that an endpoint's host and port accept a connection.
 * Start: Backend [port], 8443 by default.
 */
public class Backend {
	private static final char[] PASSWORD = "changeit".toCharArray();
	private static final String BASE = "/osvmw-server";

	private final ObjectMapper om = new ObjectMapper();
	private final Map<Long, Endpoint> endpoints = new LinkedHashMap<Long, Endpoint>();
	private final Map<Long, EndpointStatus> statuses = new LinkedHashMap<Long, EndpointStatus>();
	private final VMInfo[] vmInfos;
	private long nextId = 1;

	private Backend() throws IOException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		om.setDateFormat(format);
		om.configure(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS, false);
		vmInfos = om.readValue(new File("stubs/vminfo.json"), VMInfo[].class);
	}

	public static HttpsServer start(int port) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/backend.p12")) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.createContext(BASE, new Backend()::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		HttpsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
		System.out.println("Backend stand-in at https://localhost:" + server.getAddress().getPort() + BASE);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(BASE.length());
		String method = exchange.getRequestMethod();
		Object reply;
		int status = 200;
		if (path.equals("/endpoints") && method.equals("POST")) {
			Endpoint endpoint = om.readValue(exchange.getRequestBody(), Endpoint.class);
			endpoint.id = nextId++;
			endpoints.put(endpoint.id, endpoint);
			monitor(endpoint);
			reply = endpoint;
		} else if (path.equals("/endpoints") || path.equals("/admin/monitorlist")) {
			List<Endpoint> list = new ArrayList<Endpoint>();
			for (Endpoint endpoint : endpoints.values()) {
				if (path.equals("/endpoints") || statuses.get(endpoint.id).monitored) {
					list.add(endpoint);
				}
			}
			reply = list;
		} else if (path.equals("/endpoints/withstatus")) {
			List<EndpointEx> list = new ArrayList<EndpointEx>();
			for (Endpoint endpoint : endpoints.values()) {
				EndpointEx endpointEx = new EndpointEx();
				endpointEx.endpoint = endpoint;
				endpointEx.status = statuses.get(endpoint.id);
				list.add(endpointEx);
			}
			reply = list;
		} else if (path.startsWith("/endpoints/") && (method.equals("PUT") || method.equals("DELETE"))) {
			Long id = Long.valueOf(path.substring("/endpoints/".length()));
			if (!endpoints.containsKey(id)) {
				status = 404;
				reply = "No endpoint " + id;
			} else if (method.equals("PUT")) {
				Endpoint endpoint = om.readValue(exchange.getRequestBody(), Endpoint.class);
				endpoint.id = id;
				endpoints.put(id, endpoint);
				monitor(endpoint);
				reply = endpoint;
			} else {
				statuses.remove(id);
				reply = endpoints.remove(id);
			}
		} else if (path.equals("/admin/resetmonitoring")) {
			statuses.clear();
			for (Endpoint endpoint : endpoints.values()) {
				monitor(endpoint);
			}
			reply = true;
		} else if (path.equals("/admin/healthstatus")) {
			reply = healthStatus();
		} else if (path.equals("/vminfo/search")) {
			String uuid = query(exchange.getRequestURI(), "uuid");
			status = 404;
			reply = "No OpenStack server " + uuid;
			for (VMInfo vmInfo : vmInfos) {
				if (vmInfo.serverid.equals(uuid)) {
					status = 200;
					reply = vmInfo;
				}
			}
		} else {
			status = 404;
			reply = "No such resource " + method + " " + path;
		}
		byte[] body = om.writeValueAsBytes(reply);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** One monitoring pass over the endpoint: is its host and port reachable now? */
	private void monitor(Endpoint endpoint) {
		EndpointStatus status = new EndpointStatus();
		try (Socket socket = new Socket()) {
			URI url = URI.create(endpoint.url);
			socket.connect(new InetSocketAddress(url.getHost(), url.getPort() < 0 ? 443 : url.getPort()), 1000);
			status.active = true;
		} catch (Exception e) {
			status.active = false;
		}
		status.monitored = true;
		status.initTaskCompleted = true;
		status.lastUpdateDate = new Date();
		statuses.put(endpoint.id, status);
	}

	/** Configured when each endpoint type has an endpoint; healthy when, besides, all are active. */
	private HealthStatus healthStatus() {
		List<String> msgs = new ArrayList<String>();
		for (EndpointType type : EndpointType.values()) {
			boolean configured = false;
			for (Endpoint endpoint : endpoints.values()) {
				configured |= type.name().equals(endpoint.type);
			}
			if (!configured) {
				msgs.add("No " + type + " endpoint is configured");
			}
		}
		HealthStatus health = new HealthStatus();
		health.configStatus = msgs.isEmpty();
		for (Endpoint endpoint : endpoints.values()) {
			if (!statuses.get(endpoint.id).active) {
				msgs.add("Endpoint " + endpoint.id + " (" + endpoint.url + ") is not reachable");
			}
		}
		health.overallStatus = msgs.isEmpty();
		health.msgs = msgs.toArray(new String[0]);
		return health;
	}

	private static String query(URI uri, String name) {
		for (String pair : String.valueOf(uri.getRawQuery()).split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}
}
