package com.vmware.vim25;

/** Stand-in for the vim25 JAX-WS binding type of the same name, which no registry serves: called members only. */
public class ManagedObjectReference {
	private String type;
	private String value;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
