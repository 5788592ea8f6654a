package com.vmware.vise.data.query;

/** Stand-in for the vSphere Web Client SDK type of the same name, which no registry serves: called members only. */
public class ResultItem {
	public Object resourceObject;
	public PropertyValue[] properties;
}
