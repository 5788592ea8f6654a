package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the vim25 JAX-WS binding type of the same name, which no registry serves: called members only. */
public class PropertySpec {
	private String type;
	private Boolean all;
	private final List<String> pathSet = new ArrayList<String>();

	public void setType(String type) {
		this.type = type;
	}

	public void setAll(Boolean all) {
		this.all = all;
	}

	public List<String> getPathSet() {
		return pathSet;
	}
}
