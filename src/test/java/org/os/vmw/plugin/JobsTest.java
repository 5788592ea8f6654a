/*
 * Runs the plugin's jobs against a Backend HTTPS server started once on a free port. A temporary
 * settings file points the vCenter registration at that server, and each test builds the bundle's
 * Spring context with WebClient.start. The server keeps its endpoints for the whole class, so
 * tests count from what already exists and delete what they add. The settings sit in a JVM-wide
 * system property, so tests that change them restore the default in finally.
 */
package org.os.vmw.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsServer;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.os.vmw.plugin.client.JdkRestClient;
import org.os.vmw.plugin.configuration.BackendServiceRestClient;
import org.os.vmw.plugin.configuration.PluginConfig;
import org.os.vmw.plugin.model.Endpoint;
import org.os.vmw.plugin.model.EndpointEx;
import org.os.vmw.plugin.model.HealthStatus;
import org.os.vmw.plugin.model.OpenstackProviderException;
import org.os.vmw.plugin.model.VMInfo;
import org.os.vmw.plugin.service.OpenstackProvider;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import standin.Backend;
import standin.WebClient;

/**
 * The jobs through the bundle's context as the Web Client stand-in builds it, against the backend
 * stand-in on a free port.
 */
public class JobsTest {
	/**
	 * Server guid carried by every VM object uid below; a uid with any other guid makes the
	 * data-service request fail.
	 */
	private static final String GUID = "8d4fe55c-7f4e-4b0b-9d5c-7a1b2c3d4e5f";
	/**
	 * SHA-1 thumbprint of the Backend server's certificate in colon form, as the settings file
	 * holds it; useSettings swaps this text to make the thumbprint mismatch.
	 */
	private static final String THUMBPRINT = "DE:58:9F:77:6B:4A:78:FE:A2:CB:A4:74:B9:F3:76:CC:EF:E2:DF:B8";

	private static HttpsServer backend;
	private static String backendUrl;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = Backend.start(0);
		backendUrl = "https://localhost:" + backend.getAddress().getPort() + "/osvmw-server";
		useSettings(THUMBPRINT, THUMBPRINT);
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop(0);
	}

	/** Points the vCenter stand-in at stubs/vcenter.json with the test backend and one text replaced. */
	private static void useSettings(String text, String replacement) throws Exception {
		Path settings = Files.createTempFile("vcenter", ".json");
		// The first replace moves the registered backend URL to this run's port; the second
		// applies the caller's change, and replacing THUMBPRINT with itself changes nothing.
		Files.writeString(settings, Files.readString(Paths.get("stubs/vcenter.json"))
				.replace("https://localhost:8443/osvmw-server", backendUrl).replace(text, replacement));
		System.setProperty("vcenter.settings", settings.toString());
	}

	private static Endpoint endpoint(Long id, String type, String url) {
		Endpoint endpoint = new Endpoint();
		endpoint.id = id;
		endpoint.type = type;
		endpoint.url = url;
		return endpoint;
	}

	@Test
	public void backendLocationComesFromTheRegistrationUntilSet() throws Exception {
		try (ClassPathXmlApplicationContext bundle = WebClient.start()) {
			OpenstackProvider provider = bundle.getBean(OpenstackProvider.class);
			assertEquals(backendUrl, provider.getBackendUrl());
			provider.setBackendUrl("https://elsewhere:9443/osvmw-server");
			assertEquals("https://elsewhere:9443/osvmw-server", provider.getBackendUrl());

			// After 30 minutes the registration is read again.
			Field loadedtime = PluginConfig.class.getDeclaredField("loadedtime");
			loadedtime.setAccessible(true);
			// 31 × 60 × 1000 = 1,860,000 ms back puts the last load one minute past the limit, so
			// the next read drops the URL set above and returns the registration's URL again.
			loadedtime.setLong(bundle.getBean(PluginConfig.class), System.currentTimeMillis() - 31 * 60 * 1000);
			assertEquals(backendUrl, provider.getBackendUrl());

			// Renaming the extension key leaves no registration to find; loadedtime 0 forces a
			// reload, which then fails with this message.
			useSettings("org.os.vmw.plugin\"", "other\"");
			loadedtime.setLong(bundle.getBean(PluginConfig.class), 0);
			assertEquals("Could not fetch the vCenter extension",
					assertThrows(RuntimeException.class, provider::getBackendUrl).getMessage());
		} finally {
			useSettings(THUMBPRINT, THUMBPRINT);
		}
	}

	@Test
	public void endpointsAndMonitoringOnTheBackend() throws Exception {
		try (ClassPathXmlApplicationContext bundle = WebClient.start()) {
			OpenstackProvider provider = bundle.getBean(OpenstackProvider.class);
			// Counting first keeps the indexes right whatever earlier tests left; new endpoints
			// come last because the Backend server keeps insertion order.
			int before = provider.getEndpoints().length;
			// The .invalid host cannot be reached, so this endpoint is checked as inactive; the
			// update below moves it to backendUrl, and that check succeeds.
			provider.addEndpoint(endpoint(null, "KEYSTONE", "https://keystone.invalid:5000/v3"));
			provider.addEndpoint(endpoint(null, "VCENTER", backendUrl));
			Endpoint[] endpoints = provider.getEndpoints();
			assertEquals(before + 2, endpoints.length);
			Endpoint keystone = endpoints[before];
			provider.updateEndpoint(endpoint(keystone.id, "KEYSTONE", backendUrl));

			EndpointEx[] endpointsEx = provider.getEndpointsEx();
			assertEquals(backendUrl, endpointsEx[before].endpoint.url);
			assertTrue(endpointsEx[before].status.active);
			assertNotNull(endpointsEx[before].status.lastUpdateDate);
			HealthStatus health = provider.getHealthStatus();
			// Both flags hold only while every endpoint type has an endpoint and every endpoint
			// accepted a connection.
			assertTrue(health.configStatus);
			assertTrue(health.overallStatus);

			provider.deleteEndpoint(String.valueOf(keystone.id));
			assertEquals(before + 1, provider.getEndpoints().length);
			assertEquals(before + 1, provider.getMonitoredEndpoints().length);
			assertTrue(provider.resetMonitoring());
			health = provider.getHealthStatus();
			// With KEYSTONE gone, this is the only message; that holds because the other tests
			// leave no KEYSTONE endpoint behind.
			assertFalse(health.configStatus);
			assertArrayEquals(new String[] { "No KEYSTONE endpoint is configured" }, health.msgs);
			// A second delete of the same id gets a 404 from the Backend server, which the
			// provider must raise as OpenstackProviderException.
			assertThrows(OpenstackProviderException.class, () -> provider.deleteEndpoint(String.valueOf(keystone.id)));
		}
	}

	@Test
	public void wrongThumbprintGivesEmptyReadsAndFailingWrites() throws Exception {
		// Changing the first byte means the registered thumbprint no longer matches the Backend
		// server's certificate.
		useSettings(THUMBPRINT, THUMBPRINT.replace("DE:58", "AA:58"));
		try (ClassPathXmlApplicationContext bundle = WebClient.start()) {
			OpenstackProvider provider = bundle.getBean(OpenstackProvider.class);
			assertEquals(0, provider.getEndpoints().length);
			assertEquals(0, provider.getEndpointsEx().length);
			assertFalse(provider.getHealthStatus().overallStatus);
			assertTrue(provider.getHealthStatus().msgs[0].startsWith("Error retrieving HealthStatus"));
			assertThrows(OpenstackProviderException.class,
					() -> provider.addEndpoint(endpoint(null, "KEYSTONE", backendUrl)));
		} finally {
			useSettings(THUMBPRINT, THUMBPRINT);
		}
	}

	@Test
	public void jdkRestClientTrustsOnlyTheThumbprintAndRefusesErrors() {
		JdkRestClient client = new JdkRestClient();
		assertThrows(OpenstackProviderException.class, () -> client.getForObject(backendUrl + "/endpoints", Endpoint[].class));
		client.setTrustedThumbprint("AA" + THUMBPRINT.substring(2));
		assertThrows(OpenstackProviderException.class, () -> client.getForObject(backendUrl + "/endpoints", Endpoint[].class));
		// Lower case without colons must still match, so the comparison has to ignore both.
		client.setTrustedThumbprint(THUMBPRINT.replace(":", "").toLowerCase());
		assertNotNull(client.getForObject(backendUrl + "/endpoints", Endpoint[].class));
		// /nothing falls to the Backend server's last branch and gets a 404, which the client must
		// turn into an exception.
		assertThrows(OpenstackProviderException.class, () -> client.getForObject(backendUrl + "/nothing", Endpoint[].class));
	}

	@Test
	public void vmPropertiesInTheDataService() throws Exception {
		try (ClassPathXmlApplicationContext bundle = WebClient.start()) {
			String vm42 = "urn:vmomi:VirtualMachine:vm-42:" + GUID;
			String vm44 = "urn:vmomi:VirtualMachine:vm-44:" + GUID;
			ResultSet result = (ResultSet) WebClient.call(bundle,
					Arrays.asList("properties", "osvmw:isopenstackvm,osvmw:osuuid,osvmw:osinfo", vm42, vm44));
			assertNull(result.error);
			ResultItem[] items = result.items;
			// Three properties for two VMs give six items with one property each, grouped by VM in
			// request order: vm-42's three first, then vm-44's.
			assertEquals(6, items.length);
			assertEquals(vm42, items[0].resourceObject);
			assertEquals(true, items[0].properties[0].value);
			assertEquals("5f3c2a1e-8d4b-4c6a-9e7f-1a2b3c4d5e6f", items[1].properties[0].value);
			assertEquals("web-01", ((VMInfo) items[2].properties[0].value).servername);
			// A VM without the extraConfig entry
			assertEquals(false, items[3].properties[0].value);
			// vm-44 is not an OpenStack VM, so its uuid is the empty string and its VMInfo has no
			// serverid.
			assertEquals("", items[4].properties[0].value);
			assertNull(((VMInfo) items[5].properties[0].value).serverid);

			result = (ResultSet) WebClient.call(bundle,
					Arrays.asList("properties", "osvmw:osuuid", vm42, "urn:vmomi:VirtualMachine:vm-42:other-guid"));
			// One uid with an unknown server guid fails the whole request: error is set and no
			// items come back.
			assertNotNull(result.error);
			assertNull(result.items);
		}
	}

	@Test
	public void springClientReachesTheBackend() throws Exception {
		try (ClassPathXmlApplicationContext bundle = WebClient.start()) {
			BackendServiceRestClient client = (BackendServiceRestClient) bundle.getBean("BackendServiceSpringClient");
			int before = client.getAllEndpoints().length;
			client.addEndpoint(endpoint(null, "VCENTER", backendUrl));
			Endpoint added = client.getAllEndpoints()[before];
			client.updateEndpoint(endpoint(added.id, "KEYSTONE", backendUrl));
			EndpointEx[] endpointsEx = client.getAllEndpointsEx();
			assertEquals("KEYSTONE", endpointsEx[before].endpoint.type);
			assertNotNull(endpointsEx[before].status.lastUpdateDate);
			assertNotNull(client.getHealthStatus().msgs);
			// Equals the full count because the Backend server marks every endpoint it checks as
			// monitored.
			assertEquals(before + 1, client.getMonitoredEndpoints().length);
			assertTrue(client.resetMonitoring());
			assertEquals("db-01", client.getVMInfo(GUID, "vm-43", "9a8b7c6d-5e4f-4a3b-8c2d-1e0f9a8b7c6d").servername);
			// Deleting restores the count, which the health messages in
			// endpointsAndMonitoringOnTheBackend depend on.
			client.deleteEndpoint(String.valueOf(added.id));
			assertEquals(before, client.getAllEndpoints().length);
		}
	}
}
