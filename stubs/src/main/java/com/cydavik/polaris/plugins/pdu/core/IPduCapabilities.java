/*
 * Declares boolean feature queries keyed by system identity; only the last three declare a
 * persistence exception.
 */
package com.cydavik.polaris.plugins.pdu.core;

import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

/**
 * Stand-in for the host's interface through which a plug-in tells what its devices support.
 */
public interface IPduCapabilities {
	boolean supportsSingleSignOn(Identity systemIdentity);

	boolean supportsFirmwareUpgrades(Identity systemIdentity);

	boolean supportsBulkConfiguration(Identity systemIdentity);

	boolean supportsOutletPowerControl(Identity systemIdentity);

	boolean supportsOutletRenaming(Identity systemIdentity);

	boolean supportsReadingsOnlyPoll(Identity systemIdentity);

	boolean supportsDataLogging(Identity systemIdentity);

	boolean supportsEnvironmentalSensorRenaming(Identity systemIdentity) throws PluginApiPersistenceException;

	boolean supportsAdminCredentialCheck(Identity systemIdentity) throws PluginApiPersistenceException;

	boolean supportsInletLevelCurrentAndVoltage(Identity systemIdentity) throws PluginApiPersistenceException;
}
