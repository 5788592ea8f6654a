package com.vmware.vise.data;

/** Stand-in for the vSphere Web Client SDK type of the same name, which no registry serves: called members only. */
public class PropertySpec {
	public String[] propertyNames;
}
