package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the vim25 JAX-WS binding type of the same name, which no registry serves: called members only. */
public class ObjectContent {
	private final List<DynamicProperty> propSet = new ArrayList<DynamicProperty>();

	public List<DynamicProperty> getPropSet() {
		return propSet;
	}
}
