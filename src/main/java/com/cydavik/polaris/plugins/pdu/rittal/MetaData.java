package com.cydavik.polaris.plugins.pdu.rittal;

import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.utils.AbstractSnmpMetaData;

/**
 * Class for retrieving data about fixed aspects of a Rittal device over SNMP.
 */
public class MetaData extends AbstractSnmpMetaData {
    private static final String LOG4J_CATEGORY = "Polaris.Rittal.Plugin";
    
	public MetaData() {
		// The Activator instance must already be started, because the SNMP session comes from its
		// session manager.
		super(new SnmpUtils(Activator.getInstance().getSnmpSessionManager().getSnmpSession()), LOG4J_CATEGORY);
	}
}
