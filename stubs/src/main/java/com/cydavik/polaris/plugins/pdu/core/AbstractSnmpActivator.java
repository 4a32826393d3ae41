package com.cydavik.polaris.plugins.pdu.core;

import java.io.IOException;

import org.osgi.framework.BundleActivator;

/**
 * Stand-in for the host's base activator of SNMP plug-ins: opens and closes the plug-in's SNMP
 * session.
 */
public abstract class AbstractSnmpActivator implements BundleActivator {
	private final SnmpSessionManager m_snmpSessionManager = new SnmpSessionManager();

	protected void activateSnmp() throws IOException {
		m_snmpSessionManager.open();
	}

	protected void deactivateSnmp() throws IOException {
		m_snmpSessionManager.close();
	}

	public SnmpSessionManager getSnmpSessionManager() {
		return m_snmpSessionManager;
	}
}
