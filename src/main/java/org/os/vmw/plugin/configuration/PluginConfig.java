/*
 * Holds the backend base URL and certificate thumbprint read from the vCenter extension
 * registration, and derives each backend URL from that base. init loads both values and records
 * the load time. getThumbprint and getBaseUrl call init again once that time is more than thirty
 * minutes old, and every URL getter goes through getBaseUrl, so any of them can trigger a reload.
 * Because loadedtime starts at 0, the first getter call loads the data even if init was never
 * called.
 */
package org.os.vmw.plugin.configuration;

import com.vmware.vim25.ExtensionServerInfo;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.os.vmw.plugin.service.RegistrationInfoReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("PluginConfig")
public class PluginConfig {
	private static final Log _logger = LogFactory.getLog(PluginConfig.class); 
	/**
	 * Epoch milliseconds of the last successful load. The value 0 means nothing has been loaded.
	 */
	private long loadedtime=0;

	public PluginConfig(){
	}
	@Autowired
	RegistrationInfoReader registrationInfoReader;
	private String serverUrl;
	private String serverThumbprint;

	/**
	 * Throws a RuntimeException when no extension is registered. In that case the earlier values
	 * and load time stay as they were, so the next getter call tries again.
	 */
	public void init() {
		_logger.info("Reading the backend URL from the registration data");
		ExtensionServerInfo extension = registrationInfoReader.getExtension();
		if (extension == null) {
			throw new RuntimeException("Could not fetch the vCenter extension");
		}
		_logger.info("Setting the URL as "+extension.getUrl());
		this.serverUrl = extension.getUrl();
		this.serverThumbprint = extension.getServerThumbprint();
		loadedtime = (new Date()).getTime();
	}

	/**
	 * Refresh the information from registration on expiry
	 */
	private boolean shouldRefreshUrl() {
		// The limit is 30 × 60 × 1000 = 1,800,000 ms, which is thirty minutes.
		if (((new Date()).getTime() - loadedtime) > (30 * 60 * 1000))
				return true;
		return false;
	}
	
	
	public String getThumbprint() {
		if (shouldRefreshUrl())
			init();
		return this.serverThumbprint;
	}
	
	public String getBaseUrl() {
		if (shouldRefreshUrl())
			init();
		return this.serverUrl;
	}

	public String getConfigUrl() {
		return getBaseUrl() + "/endpoints";
	}

	public String getVmInfoUrl() {
		// Callers fill the three placeholders from a map of variables.
		return getBaseUrl()
				+ "/vminfo/search?uuid={uuid}&vmmoref={vmmoref}&vcinstance={vcinstance}";
	}

	public String getAdminUrl() {
		return getBaseUrl() + "/admin";
	}

	public String getMonitoredListUrl() {
		return getAdminUrl() + "/monitorlist";
	}

	public String getServiceResetUrl() {
		return getAdminUrl() + "/resetmonitoring";
	}
	public String getHealthStatusUrl() {
		return getAdminUrl() + "/healthstatus";
	}
	
	/**
	 * Leaves loadedtime unchanged, so the next refresh overwrites a URL set here. If nothing has
	 * been loaded yet, that refresh happens on the very next getter call.
	 */
	public void setBaseUrl(String url){
		serverUrl = url;
	} 
}
