package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

/**
 * Stand-in for the host's credential store interface.
 */
public interface AccountFactory {
	enum AccountType {
		SNMP, SNMPV3
	}

	/**
	 * @return the credentials stored for the identity's unit and this type, or null
	 */
	Credentials getCredentials(AccountType type, Identity identity) throws PluginApiPersistenceException;

	/**
	 * Stores credentials for the identity's unit, as the host side does.
	 */
	void setCredentials(AccountType type, Identity identity, Credentials credentials);
}
