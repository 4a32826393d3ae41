package com.cydavik.polaris.plugins.pdu.api.utils;

/**
 * Stand-in for the host's exception for an SNMP request that got no answer or an error status.
 */
public class SnmpProtocolException extends Exception {
	private static final long serialVersionUID = 1L;

	public SnmpProtocolException(String message) {
		super(message);
	}
}
