/*
 * Enumerates the HTTP request methods available to the network service code.
 */
package vn.ixrivel.openwifi.common.network_service.utils;

public enum RequestMethod {
	GET, POST, PUT, DELETE
}
