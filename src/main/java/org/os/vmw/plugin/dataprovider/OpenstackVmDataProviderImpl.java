/*
 * Serves three custom VirtualMachine properties to the data service: whether a VM is an OpenStack
 * VM, its OpenStack UUID, and an info object for it. The constructor registers the instance for
 * those property names, and getProperties walks every requested object and property name and hands
 * each one to a builder for that property. Each builder turns the opaque object reference into a
 * vim25 ManagedObjectReference and a server GUID, then reads the UUID from the VM's extraConfig
 * with a property collector call against the matching server from the current user session. The
 * info builder also passes the server GUID, VM id and UUID to the backend REST client.
 */
package org.os.vmw.plugin.dataprovider;

import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.query.DataServiceExtensionRegistry;
import com.vmware.vise.data.query.PropertyProviderAdapter;
import com.vmware.vise.data.query.PropertyRequestSpec;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.TypeInfo;
import com.vmware.vise.security.ClientSessionEndListener;
import com.vmware.vise.usersession.ServerInfo;
import com.vmware.vise.usersession.UserSession;
import com.vmware.vise.usersession.UserSessionService;
import com.vmware.vise.vim.data.VimObjectReferenceService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.os.vmw.plugin.configuration.BackendServiceRestClient;
import org.os.vmw.plugin.model.Constants;
import org.os.vmw.plugin.service.Vim25Service;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class OpenstackVmDataProviderImpl implements PropertyProviderAdapter, ClientSessionEndListener {

   /**
    * Spring injects the bean qualified as JdkClient into this field after construction, so it is
    * still unset while the constructor runs; only getOpenstackInfoProperty uses it.
    */
   @Autowired  
   @Qualifier("JdkClient") 
   BackendServiceRestClient backendClient;   
   
    private static final Log _logger = LogFactory.getLog(OpenstackVmDataProviderImpl.class);
    /**
     * Gives the current user's session, whose server list maps a server GUID to the ServerInfo
     * needed for vim25 calls.
     */
    private final UserSessionService _userSessionService;
    /**
     * Splits the opaque objects of a property request into resource type, id value and server
     * GUID.
     */
    private final VimObjectReferenceService _vimObjectReferenceService;

    public OpenstackVmDataProviderImpl(UserSessionService userSessionService,
        VimObjectReferenceService vimObjectReferenceService,
        DataServiceExtensionRegistry registry) {
        _userSessionService = userSessionService;
        _vimObjectReferenceService = vimObjectReferenceService;

         // register itself as a data provider for the custom
         // VirtualMachine properties.
         registry.registerDataAdapter(this, getProvidedTypeInfos());
         _logger.debug("Registering the osvmw:isopenstackvm, osvmw:isopenstackvm, osvmw:osinfo property for VirtualMachine");
    }

    /**
     * Declares one type, VirtualMachine, with the three property names this adapter answers; the
     * registry uses this list to decide which requests reach getProperties.
     */
    private TypeInfo[] getProvidedTypeInfos() {
    	TypeInfo vmTypeInfo = new TypeInfo();
       	vmTypeInfo.type = Constants.VM_TYPE;
    	vmTypeInfo.properties = new String[] {Constants.ISOPENSTACKVM_PROPERTY, Constants.OSUUID_PROPERTY, Constants.OSINFO_PROPERTY};
        return new TypeInfo[]{vmTypeInfo};
    }

    /**
     * The adapter keeps no per-session state, so ending a session only logs the client id.
     */
    @Override
    public void sessionEnded(final String clientId) {
         _logger.debug("Logging out client session - " + clientId);
    }

    @Override
    public ResultSet getProperties(final PropertyRequestSpec propertyRequest) {
         final ResultSet result = new ResultSet();
         try {
        	  final List<ResultItem> resultItems = new ArrayList();
        	  for (final Object vmRef: propertyRequest.objects) {
        	    for (PropertySpec property : propertyRequest.properties) {
                  _logger.debug("PropertySpec processing : "+ property.propertyNames[0] + " comparing it to "+Constants.ISOPENSTACKVM_PROPERTY);
	              for (String prop : property.propertyNames) {
	            	    _logger.debug("property requested: "+ prop);
	                    if (Constants.ISOPENSTACKVM_PROPERTY.equalsIgnoreCase(prop)) {
	        			    final ResultItem resultItem = getIsOpenstackProperty( vmRef );
	        			    if (resultItem != null) {
	        			        resultItems.add(resultItem);
	        			    }
	        		    }
	        		    else if (Constants.OSUUID_PROPERTY.equalsIgnoreCase(prop)) {
	      			        final ResultItem resultItem = getOpenstackUUIDProperty( vmRef );
	      			        if (resultItem != null) {
	      			            resultItems.add(resultItem);
	      			        }
	        		    }
	        		    else if (Constants.OSINFO_PROPERTY.equalsIgnoreCase(prop)) {
	      			        final ResultItem resultItem = getOpenstackInfoProperty( vmRef );
	      			        if (resultItem != null) {
	      			            resultItems.add(resultItem);
	      			        }
	        		    }
	              }
        	    }
        	  }  
              // Items are published only once every lookup has returned; an exception anywhere
              // drops all items gathered so far.
              result.items = resultItems.toArray(new ResultItem[0]);
         } catch (Exception e) {
           _logger.error("OpenstackVmDataProviderImpl.getProperties error: "+e);
           // The failure goes back inside the ResultSet instead of being thrown, so the caller
           // gets no items and the exception in result.error.
           result.error = e;
        }
        return result;
    }

    /**
     * Reads the UUID first and sends server GUID, VM id value and UUID to the backend, storing
     * whatever it returns as the property value. A VM without the extraConfig entry still reaches
     * the backend, with an empty UUID.
     */
    private ResultItem getOpenstackInfoProperty(final Object vmRef) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        final ResultItem ri = new ResultItem();

        // Rebuilds a vim25 reference from the data-service reference so the property collector can
        // address the VM on its own server.
        final ManagedObjectReference vmMor = new ManagedObjectReference();
        vmMor.setType(_vimObjectReferenceService.getResourceObjectType(vmRef));
        vmMor.setValue(_vimObjectReferenceService.getValue(vmRef));
        String serverGuid = _vimObjectReferenceService.getServerGuid(vmRef);

        String osuuid=getOsUuid(vmMor, serverGuid);

        ri.resourceObject = vmRef;
        final PropertyValue pv = new PropertyValue();
        pv.resourceObject = vmRef;
        pv.propertyName = Constants.OSINFO_PROPERTY;
        pv.value = backendClient.getVMInfo(serverGuid, vmMor.getValue(), osuuid);
        ri.properties = new PropertyValue[] {pv};
        _logger.debug("Retrieved VMInfo from backend using getOpenstackInfoProperty method");
        return ri;
    }
    
    /**
     * A VM counts as OpenStack when getOsUuid returns a non-empty string; a VM lacking the
     * extraConfig entry gets the empty default and so the value false.
     */
    private ResultItem getIsOpenstackProperty(final Object vmRef) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        final ResultItem ri = new ResultItem();

        final ManagedObjectReference vmMor = new ManagedObjectReference();
        vmMor.setType(_vimObjectReferenceService.getResourceObjectType(vmRef));
        vmMor.setValue(_vimObjectReferenceService.getValue(vmRef));
        String serverGuid = _vimObjectReferenceService.getServerGuid(vmRef);
        
        ri.resourceObject = vmRef;
        final PropertyValue pv = new PropertyValue();
        pv.resourceObject = vmRef;
        pv.propertyName = Constants.ISOPENSTACKVM_PROPERTY;
        pv.value = !"".equals(getOsUuid(vmMor, serverGuid));
        ri.properties = new PropertyValue[] {pv};
        
        _logger.debug("getIsOpenstackProperty");
        _logger.debug("The VM:"+vmMor.getValue() +" -> is Openstack:"+pv.value);
        return ri;
    }
    
    /**
     * Stores the raw UUID string as the value, empty when the VM has no such extraConfig entry.
     */
    private ResultItem getOpenstackUUIDProperty(final Object vmRef) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        final ResultItem ri = new ResultItem();
        final ManagedObjectReference vmMor = new ManagedObjectReference();
        vmMor.setType(_vimObjectReferenceService.getResourceObjectType(vmRef));
        vmMor.setValue(_vimObjectReferenceService.getValue(vmRef));
        String serverGuid = _vimObjectReferenceService.getServerGuid(vmRef);

        ri.resourceObject = vmRef;
        final PropertyValue pv = new PropertyValue();
        pv.resourceObject = vmRef;
        pv.propertyName = Constants.OSUUID_PROPERTY;
        pv.value = getOsUuid(vmMor, serverGuid);
        ri.properties = new PropertyValue[] {pv};
        
        _logger.debug("getOpenstackUUIDProperty");
        _logger.debug("The VM:"+vmMor.getValue() +" -> openstack uuid:"+pv.value);
        return ri;
    }
    
    /**
     * Asks the property collector for the one path config.extraConfig["key"] on this single VM,
     * with all set to false so no other properties come back. A fresh Vim25Service is created on
     * every call, so each requested property of each VM makes its own retrieveProperties round
     * trip.
     */
    private String getOsUuid(final ManagedObjectReference vmMor,String serverGuid) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        String osuuid = "";
        final Vim25Service vimService = getVim25Service(serverGuid);
        final ServiceContent service = vimService.getServiceContent();
        final VimPortType _vimPort = vimService.getVimPort(); 
        final com.vmware.vim25.PropertySpec propertySpec       = new com.vmware.vim25.PropertySpec();
        propertySpec.setAll(Boolean.FALSE);
        propertySpec.setType(Constants.VM_TYPE);
        // Indexing extraConfig by key selects a single OptionValue instead of the whole list,
        // which is why each returned value is cast to OptionValue below.
        propertySpec.getPathSet().add("config.extraConfig[\""+Constants.EXTRACONFIG_PROPERTY+"\"]");
        final ObjectSpec objectSpec            = new ObjectSpec();
        objectSpec.setObj(vmMor);
        // Skip false keeps the VM itself in the result; no traversal spec is given, so only this
        // object is read.
        objectSpec.setSkip(Boolean.FALSE);
        final PropertyFilterSpec propertyFilterSpec = new PropertyFilterSpec();
        propertyFilterSpec.getPropSet().add(propertySpec);
        propertyFilterSpec.getObjectSet().add(objectSpec);
        final List<PropertyFilterSpec> propertyFilterSpecs = new ArrayList();
        propertyFilterSpecs.add(propertyFilterSpec);
        OptionValue optVal = null;
        final List<ObjectContent> objectContents = _vimPort.retrieveProperties(service.getPropertyCollector(), propertyFilterSpecs);
        if (objectContents != null) {
          for ( ObjectContent content : objectContents) {
            List<DynamicProperty> dps = content.getPropSet();
            if (dps != null) {
                for (DynamicProperty dp : dps) {
                	// Each pass overwrites optVal, so if several properties or contents come back
                	// the last one wins.
                	optVal = (OptionValue)dp.getVal();
                }
              }
          }
        }
        // Nothing returned leaves the empty default; otherwise the option's value is cast to
        // String.
        if (optVal!=null) osuuid = (String) optVal.getValue();
        return osuuid;
    }
    
    /**
     * Wraps the ServerInfo found for the GUID in a new Vim25Service; nothing is cached between
     * calls.
     */
    private Vim25Service getVim25Service(String serverGuid)
      throws RuntimeFaultFaultMsg
   {
      return new Vim25Service(getServerInfoObject(serverGuid));
   }
    
   /**
    * Scans the current user session's servers for the one whose serviceGuid equals the GUID
    * ignoring case, returning null when none matches.
    */
   private ServerInfo getServerInfoObject(String serverGuid) {
      UserSession userSession = _userSessionService.getUserSession();
      for (ServerInfo sinfo : userSession.serversInfo) {
         if (sinfo.serviceGuid.equalsIgnoreCase(serverGuid)) {
            return sinfo;
         }
      }
      return null;
   }
}
