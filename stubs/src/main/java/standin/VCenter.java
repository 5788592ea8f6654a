/*
 * Answers the vim25 calls the bundle makes from the settings file, choosing the vCenter by the
 * port's endpoint address.
 */
package standin;

import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.Extension;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.EndpointReference;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Stand-in for vCenter: the vim25 port that VimService hands out. It answers from the settings file
 * stubs/vcenter.json (another path through the system property vcenter.settings), for the vCenter
 * under "vcenters" whose key is the port's endpoint address: its registered extensions and the
 * extraConfig of its VMs. The file is read on each call, so an edit applies at once.
 */
public class VCenter implements VimPortType, BindingProvider {
	private static final ObjectMapper om = new ObjectMapper();
	private static final Pattern EXTRA_CONFIG = Pattern.compile("config\\.extraConfig\\[\"(.*)\"\\]");

	private final Map<String, Object> requestContext = new HashMap<String, Object>();

	/** The whole settings file. */
	public static JsonNode settings() {
		try {
			return om.readTree(new File(System.getProperty("vcenter.settings", "stubs/vcenter.json")));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private JsonNode vcenter() throws RuntimeFaultFaultMsg {
		Object address = requestContext.get(ENDPOINT_ADDRESS_PROPERTY);
		JsonNode vcenter = settings().path("vcenters").get(String.valueOf(address));
		if (vcenter == null) {
			throw new RuntimeFaultFaultMsg("No vCenter answers at " + address);
		}
		return vcenter;
	}

	private static ManagedObjectReference mor(String type, String value) {
		ManagedObjectReference mor = new ManagedObjectReference();
		mor.setType(type);
		mor.setValue(value);
		return mor;
	}

	@Override
	public ServiceContent retrieveServiceContent(ManagedObjectReference _this) throws RuntimeFaultFaultMsg {
		vcenter();
		// Only extensionManager and propertyCollector are set in this stub, while a real vCenter
		// also fills the ServiceContent's other references.
		ServiceContent content = new ServiceContent();
		content.extensionManager = mor("ExtensionManager", "ExtensionManager");
		content.propertyCollector = mor("PropertyCollector", "propertyCollector");
		return content;
	}

	@Override
	public Extension findExtension(ManagedObjectReference _this, String extensionKey) throws RuntimeFaultFaultMsg {
		for (JsonNode extension : vcenter().path("extensions")) {
			if (extensionKey.equals(extension.path("key").getTextValue())) {
				try {
					return om.readValue(extension, Extension.class);
				} catch (IOException e) {
					throw new RuntimeFaultFaultMsg(e.getMessage());
				}
			}
		}
		return null;
	}

	/**
	 * Answers paths of the form config.extraConfig["KEY"]: a DynamicProperty holding an OptionValue
	 * when the VM has that key, and none when it has not.
	 */
	@Override
	public List<ObjectContent> retrieveProperties(ManagedObjectReference _this, List<PropertyFilterSpec> specSet)
			throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		JsonNode vms = vcenter().path("vms");
		List<ObjectContent> contents = new ArrayList<ObjectContent>();
		for (PropertyFilterSpec filterSpec : specSet) {
			for (ObjectSpec objectSpec : filterSpec.getObjectSet()) {
				JsonNode extraConfig = vms.get(objectSpec.getObj().getValue());
				if (extraConfig == null) {
					throw new RuntimeFaultFaultMsg("ManagedObjectNotFound: " + objectSpec.getObj().getValue());
				}
				ObjectContent content = new ObjectContent();
				for (PropertySpec propertySpec : filterSpec.getPropSet()) {
					for (String path : propertySpec.getPathSet()) {
						// Any path other than an extraConfig entry gives InvalidPropertyFaultMsg
						// in this stub, while a real vCenter answers every valid property path.
						Matcher matcher = EXTRA_CONFIG.matcher(path);
						if (!matcher.matches()) {
							throw new InvalidPropertyFaultMsg(path);
						}
						if (extraConfig.has(matcher.group(1))) {
							OptionValue option = new OptionValue();
							option.key = matcher.group(1);
							option.value = extraConfig.get(option.key).getTextValue();
							DynamicProperty property = new DynamicProperty();
							property.name = path;
							property.val = option;
							content.getPropSet().add(property);
						}
					}
				}
				contents.add(content);
			}
		}
		return contents;
	}

	@Override
	public Map<String, Object> getRequestContext() {
		return requestContext;
	}

	@Override
	public Map<String, Object> getResponseContext() {
		// A fresh empty map comes back on every call, unlike a JAX-WS proxy, whose response
		// context holds the last response.
		return new HashMap<String, Object>();
	}

	@Override
	public Binding getBinding() {
		return null;
	}

	@Override
	public EndpointReference getEndpointReference() {
		return null;
	}

	@Override
	public <T extends EndpointReference> T getEndpointReference(Class<T> clazz) {
		return null;
	}
}
