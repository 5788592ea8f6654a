package com.vmware.vim25;

/** Stand-in for the vim25 JAX-WS binding type of the same name, which no registry serves: called members only. */
public class ServiceContent {
	public ManagedObjectReference extensionManager;
	public ManagedObjectReference propertyCollector;

	public ManagedObjectReference getExtensionManager() {
		return extensionManager;
	}

	public ManagedObjectReference getPropertyCollector() {
		return propertyCollector;
	}
}
