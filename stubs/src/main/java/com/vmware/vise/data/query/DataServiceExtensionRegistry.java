package com.vmware.vise.data.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Web Client's data service registry: it keeps each registered adapter with its
 * types, so that a query reaches the adapter that provides its type and properties.
 */
public class DataServiceExtensionRegistry {
	private final List<Object[]> adapters = new ArrayList<Object[]>();

	public void registerDataAdapter(PropertyProviderAdapter adapter, TypeInfo[] typeInfos) {
		adapters.add(new Object[] { adapter, typeInfos });
	}

	/** The adapter registered for that type and all those properties, or null. */
	public PropertyProviderAdapter getAdapter(String type, String[] properties) {
		for (Object[] entry : adapters) {
			for (TypeInfo typeInfo : (TypeInfo[]) entry[1]) {
				if (typeInfo.type.equals(type)
						&& Arrays.asList(typeInfo.properties).containsAll(Arrays.asList(properties))) {
					return (PropertyProviderAdapter) entry[0];
				}
			}
		}
		return null;
	}
}
