package com.vmware.vim25;

/** Stand-in for the vim25 JAX-WS binding type of the same name, which no registry serves: called members only. */
public class OptionValue {
	public String key;
	public Object value;

	public Object getValue() {
		return value;
	}
}
