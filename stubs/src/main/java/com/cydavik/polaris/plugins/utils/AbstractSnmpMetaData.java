package com.cydavik.polaris.plugins.utils;

import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

/**
 * Stand-in for the host's base class of a plug-in's SNMP meta data: holds the SNMP helper and the
 * log category it is given.
 */
public abstract class AbstractSnmpMetaData {
	protected final SnmpUtils m_snmpUtils;
	protected final String m_logCategory;

	protected AbstractSnmpMetaData(SnmpUtils snmpUtils, String logCategory) {
		m_snmpUtils = snmpUtils;
		m_logCategory = logCategory;
	}
}
