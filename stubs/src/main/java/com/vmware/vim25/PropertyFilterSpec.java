package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the vim25 JAX-WS binding type of the same name, which no registry serves: called members only. */
public class PropertyFilterSpec {
	private final List<PropertySpec> propSet = new ArrayList<PropertySpec>();
	private final List<ObjectSpec> objectSet = new ArrayList<ObjectSpec>();

	public List<PropertySpec> getPropSet() {
		return propSet;
	}

	public List<ObjectSpec> getObjectSet() {
		return objectSet;
	}
}
