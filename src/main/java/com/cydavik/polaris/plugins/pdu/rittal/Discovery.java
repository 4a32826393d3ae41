/*
 * Decides over SNMP whether the device behind an identity is a Rittal unit and, if so, extracts
 * its model name. discover looks up SNMPv3 credentials and falls back to SNMPv1. It then requires
 * a proxy index of at least 1 and asks RittalDataCollector for discovery values. It confirms that
 * the returned sysobjectID carries the Rittal OID prefix and takes the second word of sysDescr as
 * the model. Each outcome shown in discover is returned as a DiscoverResults with a status and an
 * operational state rather than thrown, and the log prefix pushed on entry is popped in a finally
 * block.
 */
package com.cydavik.polaris.plugins.pdu.rittal;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Constants;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.core.AbstractPduDiscovery;

import java.util.Map;

/**
 * This class determines whether or not an Rittal PDU exists 
 * at the given IP address. If so, it retrieves the model name.
 */
public class Discovery extends AbstractPduDiscovery {

    /**
     * Discovery of Rittal devices is performed over SNMP.
     * 
     * @return Always true.
     */
    @Override
    public boolean requiresSnmpProtocol() {
        return true;
    }

    /**
     * Determine whether this plugin should be used to perform discovery 
     * for a device with the given systemObjectId.
     * @param sysObjectId The identifier for the desired device.
     * @return True if this plugin should support discovery for the 
     * 		   device with the given identifier, false otherwise.
     */
    @Override
    public boolean supportsSystemObjectId (String sysObjectId) {
		// Any OID that begins with the Rittal prefix qualifies, including one equal to the prefix
		// itself.
		if (sysObjectId.startsWith(RittalConstants.RITTAL_SYSTEM_OID_PREFIX)) {
			return true;
		}
        return false;
    }

	@Override
	public DiscoverResults discover(Identity systemIdentity, String sysObjectId) {
        ThreadLogger.pushPrefix("Polaris.Rittal.Plugin");
        try {
			ThreadLogger log = ThreadLogger.getLogger(this.getClass());

			if(log.isInfoEnabled())
				log.info("discover: "+Discovery.class.getName()+".discover() for target " + systemIdentity.toString()+ " : " + AbstractIdentityFactory.getInstance().getIpAddress(systemIdentity));			

			//get credentials
			AccountFactory accountFactory = AbstractAccountFactory.getInstance();
			Credentials deviceCredentials = null;
			try {
				// SNMPv3 is tried first, and a null return rather than an exception means no such
				// credentials are stored.
				deviceCredentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMPV3, systemIdentity);
				if (deviceCredentials == null) {
					if(log.isDebugEnabled())
						log.debug("Failed to find SNMPv3 credentials for " + systemIdentity + " falling back to SNMPv1");
					deviceCredentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMP, systemIdentity);
					// SNMPv1 credentials with no user name are discarded, so they end in the
					// no-credentials failure below.
					if (deviceCredentials != null && deviceCredentials.getUserName() == null) {
						log.warn("The SNMPv1 credentials were null");
						deviceCredentials = null;
					}
				}
				if (deviceCredentials == null) {
					log.error("Failed to retrieve computer system info via SNMP, reason: Failed to retrieve credentials");
					// Neither lookup gave usable credentials, and the NOAUTH status marks the
					// device as lacking authentication rather than unreachable.
					return new DiscoverResults(Constants.DiscoverStatusEnum.Failed_NoCredentials, false, null, OperationalStatusTypes.NOAUTH);
				}
				log.info("discover: successfully retrieved SNMP credentials for system " +  systemIdentity.toString());
			}
			catch (PluginApiPersistenceException ex) {
				log.error("PersistenceException while attempting to perform discovery of system " + systemIdentity.toString(), ex);
				return new DiscoverResults(Constants.DiscoverStatusEnum.Failed_NoCredentials, false, null, OperationalStatusTypes.NOAUTH);
			}

			IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
			RittalDataCollector collector = new RittalDataCollector();
			Integer lowestProxyIndex = 1;
			
			Integer proxyIndex = identityFactory.getProxyIndex(systemIdentity);
			// A missing proxy index, or one below 1, aborts with NOCONTACT before any SNMP query
			// is made.
			if (proxyIndex != null && proxyIndex >= lowestProxyIndex) {
				if(log.isDebugEnabled())
					log.debug("discover: proxy identifier=" + proxyIndex);
			}
			else {
				log.warn("discover: proxy identifier is not available or is less than 1, can't be an Rittal PDU...");
				return new DiscoverResults(Constants.DiscoverStatusEnum.Failed, false, null, OperationalStatusTypes.NOCONTACT);
			}
			Map<String, String> values = collector.getDiscoveryInfo(AbstractIdentityFactory.getInstance().getIpAddress(systemIdentity), deviceCredentials);
			
			if(log.isDebugEnabled())
				log.debug("discover: back from RittalDataCollector.getDiscoveryInfo()...");
	        
	        // A null or empty map means the device gave nothing back, and it is reported as
	        // NOCONTACT in the else branch.
	        if (values != null && !values.isEmpty()) {
	
				// The model is taken only after the collected sysobjectID confirms a Rittal
				// device. A mismatch fails with status OK, since the device did answer.
				if (isRittal(values)) {
					log.info("discover: Found a Rittal Device at IP address " + identityFactory.getIpAddress(systemIdentity));
				} 
				else {
					log.warn("discover: Manufacturer id unavailable, unable to classify system.");
					return new  DiscoverResults(Constants.DiscoverStatusEnum.Failed, false, null, OperationalStatusTypes.OK);
				}
	
				String modelName = values.get("sysDescr");
				String[] model = null;
				//the model name is the second space-separated word of the system description
				if (modelName != null) {
					model = modelName.split(" ");
					// For a description "A B C" the split gives ["A","B","C"] and the model
					// becomes "B". A one-word description yields null, and doubled spaces can
					// yield an empty token.
					modelName = model.length > 1 ? model[1] : null;
				}
				if (modelName == null) {
					log.info("discover:  Model Name not Found");
					return new DiscoverResults(
							Constants.DiscoverStatusEnum.Failed, false, null, OperationalStatusTypes.OK);
				}
				
				log.info("discover: Retrieved model name="
						+ modelName);
				return new DiscoverResults(
						Constants.DiscoverStatusEnum.Success, true, modelName, OperationalStatusTypes.OK);
			} 
			else {
				return new  DiscoverResults(Constants.DiscoverStatusEnum.Failed, false, null, OperationalStatusTypes.NOCONTACT);
			}
        } finally {
            ThreadLogger.popPrefix();
        }
	}	
	
	/**
	 * Checks the value collected from the device, under the exact key spelling sysobjectID,
	 * against the same prefix as supportsSystemObjectId. A missing key gives false.
	 */
	private boolean isRittal(Map<String, String> values) {
		
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		if (log.isDebugEnabled()) {
			log.debug("isRittal: Map values: ");
			for (String key : values.keySet()) {
				log.debug("          "+key+"="+values.get(key));
			}
		}
		if (values.containsKey("sysobjectID")) {
			String retrievedSysObjId = values.get("sysobjectID");
			if (retrievedSysObjId.startsWith(RittalConstants.RITTAL_SYSTEM_OID_PREFIX)) {
				return true;
			}
		}
		return false;
	}
}
