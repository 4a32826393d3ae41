package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's credential store: credentials are kept in memory per unit (IP address
 * and proxy index) and type.
 */
public abstract class AbstractAccountFactory implements AccountFactory {
	private static final AccountFactory s_instance = new AbstractAccountFactory() {
	};

	private final Map<String, Credentials> m_credentials = new ConcurrentHashMap<>();

	public static AccountFactory getInstance() {
		return s_instance;
	}

	@Override
	public Credentials getCredentials(AccountType type, Identity identity) throws PluginApiPersistenceException {
		return m_credentials.get(key(type, identity));
	}

	@Override
	public void setCredentials(AccountType type, Identity identity, Credentials credentials) {
		m_credentials.put(key(type, identity), credentials);
	}

	private static String key(AccountType type, Identity identity) {
		IdentityFactory identities = AbstractIdentityFactory.getInstance();
		return type + "@" + identities.getIdentityString(identities.getIpAddress(identity), identities.getProxyIndex(identity));
	}
}
