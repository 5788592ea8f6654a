package com.vmware.vise.data.query;

import com.vmware.vise.data.PropertySpec;

/** Stand-in for the vSphere Web Client SDK type of the same name, which no registry serves: called members only. */
public class PropertyRequestSpec {
	public Object[] objects;
	public PropertySpec[] properties;
}
