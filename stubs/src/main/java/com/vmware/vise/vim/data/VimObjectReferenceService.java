package com.vmware.vise.vim.data;

/**
 * Stand-in for the Web Client's object reference service. References are object uids in the Web
 * Client's form, urn:vmomi:<type>:<value>:<serverGuid>, such as
 * urn:vmomi:VirtualMachine:vm-42:8d4fe55c-7f4e-4b0b-9d5c-7a1b2c3d4e5f.
 */
public class VimObjectReferenceService {
	private static String part(Object ref, int index) {
		String[] parts = ref.toString().split(":", 5);
		if (parts.length != 5 || !"urn".equals(parts[0]) || !"vmomi".equals(parts[1])) {
			throw new IllegalArgumentException("Not an object uid: " + ref);
		}
		return parts[index];
	}

	public String getResourceObjectType(Object ref) {
		return part(ref, 2);
	}

	public String getValue(Object ref) {
		return part(ref, 3);
	}

	public String getServerGuid(Object ref) {
		return part(ref, 4);
	}
}
