package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Identity;

/**
 * Stand-in for the host's interface that reads the addressing data of a device identity.
 */
public interface IdentityFactory {
	String getIpAddress(Identity identity);

	Integer getProxyIndex(Identity identity);

	String getModelName(Identity identity);

	/**
	 * The string that names a unit: its IP address and its proxy index.
	 */
	String getIdentityString(String ipAddress, Integer proxyIndex);
}
