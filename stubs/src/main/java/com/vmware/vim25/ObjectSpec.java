package com.vmware.vim25;

/** Stand-in for the vim25 JAX-WS binding type of the same name, which no registry serves: called members only. */
public class ObjectSpec {
	private ManagedObjectReference obj;
	private Boolean skip;

	public ManagedObjectReference getObj() {
		return obj;
	}

	public void setObj(ManagedObjectReference obj) {
		this.obj = obj;
	}

	public void setSkip(Boolean skip) {
		this.skip = skip;
	}
}
