package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Identity;

/**
 * Stand-in for the host's identity factory: reads what the host stored in the identity.
 */
public abstract class AbstractIdentityFactory implements IdentityFactory {
	private static final IdentityFactory s_instance = new AbstractIdentityFactory() {
	};

	public static IdentityFactory getInstance() {
		return s_instance;
	}

	@Override
	public String getIpAddress(Identity identity) {
		return identity.getIpAddress();
	}

	@Override
	public Integer getProxyIndex(Identity identity) {
		return identity.getProxyIndex();
	}

	@Override
	public String getModelName(Identity identity) {
		return identity.getModelName();
	}

	@Override
	public String getIdentityString(String ipAddress, Integer proxyIndex) {
		return ipAddress + ":" + proxyIndex;
	}
}
