/*
 * Sends JSON requests to the backend over HTTPS with plain JDK connections and returns the results
 * as Jackson-mapped objects or Spring ResponseEntity values. Each request method opens a new
 * HttpsURLConnection and gives it a socket factory built from the current trusted thumbprint and
 * the shared host name verifier. It then does its exchange and disconnects in a finally block. The
 * thumbprint field is read each time a factory is built, so a value set through
 * setTrustedThumbprint applies from the next request on. An IOException from any step is logged
 * and rethrown wrapped in OpenstackProviderException.
 */
package org.os.vmw.plugin.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.map.ObjectMapper;
import org.os.vmw.plugin.commons.tls.TlsProtocols;
import org.os.vmw.plugin.commons.tls.WrappedTlsSocketFactory;
import org.os.vmw.plugin.model.OpenstackProviderException;
import org.os.vmw.plugin.ssl.ThumbprintTrustManager;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.util.UriTemplate;

@Component
public class JdkRestClient {
	private static final Log _logger = LogFactory
			.getLog(JdkRestClient.class);

	// Host names are not checked; the server is trusted by its certificate thumbprint
	private final static HostnameVerifier hostNameVerifier = new HostnameVerifier() {
		   	@Override
			public boolean verify(String urlHostName, SSLSession session) {
		        return true;
		    }
		}; 
	
	
	/**
	 * Thumbprint the server certificate is checked against. It is read on every call to
	 * getSSLSocketFactory, so callers set it before each request.
	 */
	private String trustedThumbprint;
	/**
	 * One Jackson mapper is reused by every method, both to parse response bodies and to serialize
	 * request bodies.
	 */
	private final ObjectMapper om = new ObjectMapper();

	public void setTrustedThumbprint(String thumbprint) {
		this.trustedThumbprint = thumbprint;
	}
	/**
	 * Builds a new socket factory for each request, so it always uses the current thumbprint. A
	 * failure here is rethrown as an unchecked RuntimeException, so it passes the callers'
	 * IOException handlers untouched, although their finally blocks still disconnect.
	 */
	private SSLSocketFactory getSSLSocketFactory() {
		try {
			TrustManager[] tm = { new ThumbprintTrustManager(
					this.trustedThumbprint) };
			SSLContext sslCtx = SSLContext.getInstance("TLS");
			// The null key managers mean no client certificate is offered. The null SecureRandom
			// selects the platform default, and the thumbprint manager is the only trust manager.
			sslCtx.init(null, tm, null);
			WrappedTlsSocketFactory tlsSocketFactory = 
					new WrappedTlsSocketFactory(sslCtx.getSocketFactory());
			// Wraps the JDK factory so that only the protocols TlsProtocols lists for backend
			// clients are enabled on each socket.
			tlsSocketFactory.setEnabledTlsProtocols(
					TlsProtocols.getProtocolsForBackendClient());
			return tlsSocketFactory;
		} catch (Exception e) {
			_logger.debug(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Expands urlVariables by position into the template, so ".../endpoints/{id}" with "42" gives
	 * ".../endpoints/42", and sends a DELETE. The response body is then logged line by line.
	 */
	public void delete(String url, Object...urlVariables){
		HttpsURLConnection _conn = null;
		try {
			_logger.info("delete " + url);
			UriTemplate uriTemplate = new UriTemplate(url);
			URL _url = uriTemplate.expand(urlVariables).toURL();
			// The cast requires an https URL. Any other scheme throws ClassCastException, which
			// the IOException handler below does not catch.
			_conn = (HttpsURLConnection) _url.openConnection();
			_conn.setSSLSocketFactory(getSSLSocketFactory());
			_conn.setHostnameVerifier(hostNameVerifier);
			_conn.setRequestMethod("DELETE");
			_conn.setRequestProperty("Content-Type", "application/json");
			_conn.setRequestProperty("Accept", "application/json");
			// getInputStream is what sends the request and waits for the reply. For a status of
			// 400 or above it throws IOException, which becomes OpenstackProviderException.
			BufferedReader br = new BufferedReader(new InputStreamReader(
					(_conn.getInputStream())));
	
			String output;
			
			_logger.info("Output from Server .... \n");
			
			while ((output = br.readLine()) != null) {
				_logger.info(output);
			}
		
		} catch (IOException e) {
			 _logger.error("Error deleting resource from url "+url, e);
			 throw new OpenstackProviderException(e);
		} finally {
			if (_conn != null) {
				_conn.disconnect();
			}
		}	
	}
	
	/**
	 * Uses the url as given, without template expansion. The body is parsed into responseType
	 * before the status is read. A status of 400 or above therefore throws from getInputStream
	 * instead of coming back inside the entity.
	 */
	public <T> ResponseEntity<T> getForEntity(String url, Class<T> responseType){
		HttpsURLConnection _conn = null;
		try {
			_logger.info("getForEntity " + url);
			URL _url = new URL(url);
			_conn = (HttpsURLConnection) _url.openConnection();
			_conn.setSSLSocketFactory(getSSLSocketFactory());
			_conn.setHostnameVerifier(hostNameVerifier);
			_conn.setRequestMethod("GET");
			_conn.setRequestProperty("Accept", "application/json");
			
			T obj = om.reader(responseType).readValue(_conn.getInputStream());
			return new ResponseEntity<>(obj, HttpStatus
					.valueOf(_conn.getResponseCode()));
		
		} catch (IOException e) {
			 _logger.error("Error getting getForEntity from url "+url, e);
			 throw new OpenstackProviderException(e);
		} finally {
			if (_conn != null) {
				_conn.disconnect();
			}
		}	
	}
	/**
	 * Checks the status before reading the body. Any status other than 200, including other 2xx
	 * codes, throws OpenstackProviderException with the code in its message. A 200 body is mapped
	 * to responseType.
	 */
	public <T> T getForObject(String url, Class<T> responseType){
		HttpsURLConnection _conn = null;
		try {
			_logger.info("getForObject " + url);
			URL _url = new URL(url);
			_conn = (HttpsURLConnection) _url.openConnection();
			_conn.setSSLSocketFactory(getSSLSocketFactory());
			_conn.setHostnameVerifier(hostNameVerifier);
			
			_conn.setRequestMethod("GET");
			_conn.setRequestProperty("Accept", "application/json");
	
			if (_conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				_conn.disconnect();
				throw new OpenstackProviderException("Failed : HTTP error code : "+ _conn.getResponseCode());
			}

			return om.reader(responseType).readValue(_conn.getInputStream());
		} catch (IOException e) {
			 _logger.error("Error getting getForObject from url "+url, e);
			 throw new OpenstackProviderException(e);
		} finally {
			if (_conn != null) {
				_conn.disconnect();
			}
		}	
	}
	/**
	 * Fills the named placeholders from the map and forwards the ASCII-encoded result to the
	 * overload above. For example, "?uuid={uuid}" takes the value stored under the key "uuid".
	 */
	public <T> T getForObject(String url, Class<T> responseType, Map<String, ?> urlVariables) {
		UriTemplate uriTemplate = new UriTemplate(url);
		return getForObject(uriTemplate.expand(urlVariables).toASCIIString(), 
				responseType);
	}
	
	/**
	 * Serializes request as the JSON body of a POST to url as given and logs the reply. It returns
	 * an entity that holds only the status code, with no body.
	 */
	public <T> ResponseEntity<T> postForEntity(String url, Object request, Class<T> responseType, Object...uriVariables) {
		
		HttpsURLConnection _conn = null;
		try {
			_logger.info("postForEntity " + url);
			URL _url = new URL(url);
			_conn = (HttpsURLConnection) _url.openConnection();
			_conn.setSSLSocketFactory(getSSLSocketFactory());
			_conn.setHostnameVerifier(hostNameVerifier);
			_conn.setDoOutput(true);
			_conn.setRequestMethod("POST");
			_conn.setRequestProperty("Content-Type", "application/json");
			_conn.setRequestProperty("Accept", "application/json");
	
			// The body must be written and the stream closed before getInputStream, because
			// reading the input sends the request.
			OutputStream os = _conn.getOutputStream();
			os.write(om.writeValueAsBytes(request));
			os.flush();
			os.close();
			
			BufferedReader br = new BufferedReader(new InputStreamReader(
					(_conn.getInputStream())));
	
			String output;
			
			_logger.info("Output from Server .... \n");
			
			while ((output = br.readLine()) != null) {
				_logger.info(output);
			}
			return new ResponseEntity<T>(HttpStatus.valueOf(_conn.getResponseCode()));
		}catch (IOException e) {
			 _logger.error("Error posting postForEntity to url "+url, e);
			 throw new OpenstackProviderException(e);
		} finally {
			if (_conn != null) {
				_conn.disconnect();
			}
		}	
		
	}
	
	/**
	 * Expands urlVariables by position like delete, then sends request as a JSON body with PUT and
	 * logs the reply. An error status throws from getInputStream and comes back as
	 * OpenstackProviderException.
	 */
	public void put(String url, Object request, Object...urlVariables) {
		
		HttpsURLConnection _conn = null;
		try {
			_logger.info("put " + url);
			UriTemplate uriTemplate = new UriTemplate(url);
			URL _url = uriTemplate.expand(urlVariables).toURL();
			_conn = (HttpsURLConnection) _url.openConnection();
			_conn.setSSLSocketFactory(getSSLSocketFactory());
			_conn.setHostnameVerifier(hostNameVerifier);
			_conn.setDoOutput(true);
			_conn.setRequestMethod("PUT");
			_conn.setRequestProperty("Content-Type", "application/json");
			_conn.setRequestProperty("Accept", "application/json");
	
			OutputStream os = _conn.getOutputStream();
			os.write(om.writeValueAsBytes(request));
			os.flush();
			os.close();
			
			BufferedReader br = new BufferedReader(new InputStreamReader(
					(_conn.getInputStream())));
	
			String output;
			
			_logger.info("Output from Server .... \n");
			
			while ((output = br.readLine()) != null) {
				_logger.info(output);
			}
			_conn.getResponseCode();
	
		} catch (IOException e) {
			 _logger.error("Error putting to url "+url, e);
			 throw new OpenstackProviderException(e);
		} finally {
			if (_conn != null) {
				_conn.disconnect();
			}
		}	
	}
}
