package com.vmware.vim25;

import java.util.List;

/** Stand-in for the vim25 JAX-WS binding type of the same name, which no registry serves: called members only. */
public interface VimPortType {
	ServiceContent retrieveServiceContent(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

	Extension findExtension(ManagedObjectReference _this, String extensionKey) throws RuntimeFaultFaultMsg;

	List<ObjectContent> retrieveProperties(ManagedObjectReference _this, List<PropertyFilterSpec> specSet)
			throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg;
}
