/*
 * Enumerates the two endpoint kinds, KEYSTONE and VCENTER.
 */
package org.os.vmw.plugin.model;

public enum EndpointType {
   KEYSTONE,VCENTER;
}
