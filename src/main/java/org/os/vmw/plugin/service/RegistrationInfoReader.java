/*
 * Finds the first server in the current user session on which this plugin's extension, keyed by
 * Constants.PLUGIN_ID, is registered, and returns that extension's first server entry. Servers are
 * tried in session order. A fault on one server is logged and the next one is tried. Null comes
 * back when no server has the extension.
 */
package org.os.vmw.plugin.service;

import com.vmware.vim25.Extension;
import com.vmware.vim25.ExtensionServerInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vise.usersession.ServerInfo;
import com.vmware.vise.usersession.UserSession;
import com.vmware.vise.usersession.UserSessionService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.os.vmw.plugin.model.Constants;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * User session is passed to verify the extension keys. This class returns the
 * details of extension key, that is registered with server.
 */
@Component("RegistrationInfoReader")
public class RegistrationInfoReader
{

	/** The Constant _logger. */
	private static final Log _logger = LogFactory.getLog(RegistrationInfoReader.class);

	/** The user session service. */
	@Autowired
	private UserSessionService userSessionService;

	/**
	 * Gets the extension.
	 *
	 * @return the extension
	 */
	public ExtensionServerInfo getExtension()
	{
		ExtensionServerInfo extensionServerInfo = null;
		UserSession userSession = userSessionService.getUserSession();
		for (ServerInfo serverInfo : userSession.serversInfo)
		{
			try
			{
				// A new wrapper per server opens a separate SOAP connection with that server's
				// session cookie and thumbprint.
				final Vim25Service vim25Service = new Vim25Service(serverInfo);
				final ManagedObjectReference extnMgrMor = vim25Service.getServiceContent().getExtensionManager();
				final Extension extension = vim25Service.getVimPort().findExtension(extnMgrMor, Constants.PLUGIN_ID);
				if (extension == null)
				{
					continue;
				}
				else
				{
					// at the least we have one server here.
					extensionServerInfo = extension.getServer().get(0);
					break;
				}
			}
			catch (RuntimeFaultFaultMsg e)
			{
				// Only RuntimeFaultFaultMsg is caught here; any other exception leaves the method
				// at once.
				_logger.error("Error retrieving extension from " + serverInfo.serviceUrl, e);
			}
		}
		return extensionServerInfo;
	}

}
