/*
 * Reports that Rittal devices support none of the optional PDU features, such as single sign-on,
 * firmware upgrades, outlet control, renaming or data logging: every capability query returns the
 * constant false.
 */
package com.cydavik.polaris.plugins.pdu.rittal;

import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.core.IPduCapabilities;

public class Capabilities implements IPduCapabilities {

	@Override
	public boolean supportsSingleSignOn(Identity systemIdentity) {
		return false;
	}

	@Override
	public boolean supportsFirmwareUpgrades(Identity systemIdentity) {
		return false;
	}
	
	@Override
	public boolean supportsBulkConfiguration(Identity systemIdentity) {
		return false;
	}

	@Override
	public boolean supportsOutletPowerControl(Identity systemIdentity) {
		return false;
	}

	@Override
	public boolean supportsOutletRenaming(Identity systemIdentity) {
		return false;
	}
	
	@Override
	public boolean supportsReadingsOnlyPoll(Identity systemIdentity) {
		return false;
	}

	@Override
	public boolean supportsDataLogging(Identity systemIdentity) {
		return false;
	}

	@Override
	public boolean supportsEnvironmentalSensorRenaming(Identity systemIdentity) throws PluginApiPersistenceException {
		return false;
	}

	@Override
	public boolean supportsAdminCredentialCheck(Identity systemIdentity)
			throws PluginApiPersistenceException {
		return false;
	}

	@Override
	public boolean supportsInletLevelCurrentAndVoltage(Identity systemIdentity) throws PluginApiPersistenceException {
		return false;
	}

}
