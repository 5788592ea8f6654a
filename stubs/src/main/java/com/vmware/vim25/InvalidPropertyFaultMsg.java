package com.vmware.vim25;

/** Stand-in for the vim25 JAX-WS binding type of the same name, which no registry serves: called members only. */
public class InvalidPropertyFaultMsg extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidPropertyFaultMsg(String message) {
		super(message);
	}
}
