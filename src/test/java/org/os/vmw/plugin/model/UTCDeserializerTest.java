/*
 * Parses a lastUpdateDate under a default zone far from UTC and checks the resulting instant,
 * restoring the JVM-wide default zone even when the test fails.
 */
package org.os.vmw.plugin.model;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class UTCDeserializerTest {

	@Test
	public void backendDateIsReadAsUtcWhateverTheLocalZone() throws Exception {
		TimeZone local = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			EndpointStatus status = new ObjectMapper().readValue(
					"{\"active\":true,\"lastUpdateDate\":\"2026-12-14T09:30:00Z\"}", EndpointStatus.class);
			// Read as Kolkata local time, which is UTC+05:30, the value would be 19,800,000 ms
			// smaller.
			assertEquals(1797240600000L, status.lastUpdateDate.getTime());
		} finally {
			TimeZone.setDefault(local);
		}
	}
}
