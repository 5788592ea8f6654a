/*
 * Parses the JSON text with a fixed pattern read in UTC, so the JVM's default zone never shifts
 * the instant; text that does not parse becomes a Jackson mapping error.
 */
package org.os.vmw.plugin.model;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

/**
 * Reads the backend's date text, ISO-8601 in UTC such as "2026-12-14T09:30:00Z", as a UTC date.
 */
public class UTCDeserializer extends JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonParser parser, DeserializationContext context) throws IOException {
		// Built per call because SimpleDateFormat is not thread-safe; the Z is matched literally,
		// so text with an offset such as +02:00 fails.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(parser.getText());
		} catch (ParseException e) {
			throw context.weirdStringException(Date.class, e.getMessage());
		}
	}
}
