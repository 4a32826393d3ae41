package com.cydavik.polaris.plugins.pdu.core;

import java.io.IOException;

import org.snmp4j.Snmp;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in for the host's holder of a plug-in's SNMP session: one SNMP4J session on a UDP
 * transport.
 */
public class SnmpSessionManager {
	private Snmp m_snmpSession;

	void open() throws IOException {
		m_snmpSession = new Snmp(new DefaultUdpTransportMapping());
		m_snmpSession.listen();
	}

	void close() throws IOException {
		m_snmpSession.close();
	}

	public Snmp getSnmpSession() {
		return m_snmpSession;
	}
}
