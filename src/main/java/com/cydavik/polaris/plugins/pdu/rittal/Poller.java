/*
 * Polls one power distribution unit over SNMP and builds a PduDescriptor for it inside a
 * PollResults. doPoll gets the address, proxy index and model from the Identity, looks up SNMPv3
 * credentials with a plain SNMP fallback, and gathers system info, unit sensor data and a device
 * type through RittalDataCollector. getDynamicPduDescriptor starts from the static descriptor that
 * getStaticPduDescriptor loads from XML or cache and, only for a default-model descriptor, adds
 * inlets for metered PSM devices and temperature probes for IO devices. doPoll then picks the
 * final status, using a fresh static descriptor marked LOSTCOMM when collected data is empty, and
 * otherwise fills the unit from the system-level map. doPoll, getDynamicPduDescriptor and
 * getStaticPduDescriptor each push the plugin log prefix and pop it in a finally block, so the
 * nested calls keep the prefix stack balanced.
 */
package com.cydavik.polaris.plugins.pdu.rittal;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.ActivePowerMeter;
import com.cydavik.polaris.data.pdudescriptor.CurrentMeter;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbe;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbeMeters;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbes;
import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.InletMeters;
import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.InletPoleMeters;
import com.cydavik.polaris.data.pdudescriptor.InletPoles;
import com.cydavik.polaris.data.pdudescriptor.Inlets;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.Property;
import com.cydavik.polaris.data.pdudescriptor.ReadingValue;
import com.cydavik.polaris.data.pdudescriptor.TemperatureMeter;
import com.cydavik.polaris.data.pdudescriptor.VoltageMeter;
import com.cydavik.polaris.data.pdudescriptor.types.InletType;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.utils.PduDescriptorHelper;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractPduDescriptorFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PduDescriptorFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Constants;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;
import com.cydavik.polaris.plugins.pdu.core.AbstractPduPoller;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * This class is the main class for collecting PDU data
 *
 *
 */
@SuppressWarnings("static-access")
public class Poller extends AbstractPduPoller {

    /**
     * Runs a full poll; on a normal return the result is never null and its status has been moved
     * off Unknown by whichever branch returns, while the finally block pops the log prefix on
     * every path, including thrown exceptions.
     */
    @Override
    public PollResults doPoll(final Identity identity) {
        ThreadLogger.pushPrefix(RittalConstants.LOG4J_CATEGORY);
        final PollResults pollResults = new PollResults();
        pollResults.setPollStatus(Constants.PollStatusEnum.Unknown);
        String ipAddress = null;
        try {
            final ThreadLogger log = ThreadLogger.getLogger(this.getClass());
            final IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
            ipAddress = identityFactory.getIpAddress(identity);
            final Integer proxyIndex = identityFactory.getProxyIndex(identity);
            final String identityString = identityFactory.getIdentityString(ipAddress, proxyIndex);
            log.info("doPoll: Poller.doPoll() for target " + identityString + " : " + ipAddress);

            AccountFactory accountFactory = AbstractAccountFactory.getInstance();
            final String modelName = identityFactory.getModelName(identity);

            // The model name selects the descriptor XML, so without it nothing can be built and
            // the poll fails before any SNMP request is made.
            if (modelName == null) {
                log.error("Failed to perform poll of system " + identityString + " reason: Unable to retrieve model name");
                pollResults.setPollStatus(Constants.PollStatusEnum.Failed);
                return pollResults;
            }

            //Try to get SNMPv3 credentials first, if not, try to get SNMP credentials
            Credentials credentials = null;
            // SNMPv3 is preferred and plain SNMP is asked for only when the v3 lookup returns
            // null; if the v3 lookup throws, SNMP is not tried, the exception is logged and the
            // null credentials lead to Failed_NoCredentials below.
            try {
                credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMPV3, identity);
                if (credentials == null) {
                    credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMP, identity);
                }
            } catch (PluginApiPersistenceException e1) {
                log.error("PluginApiPersistenceException while attempting to retreive PDU " +
                        AccountFactory.AccountType.SNMP + " credentials", e1);
            }

            if (credentials == null) {
                log.error("Failed to perform poll of system " + identityString + " reason: Failed to retrieve credentials");
                pollResults.setPollStatus(Constants.PollStatusEnum.Failed_NoCredentials);
                return pollResults;
            }
            log.info("doPoll: successfully retrieved credentials for system " + identityString);

            // get system level info
            final RittalDataCollector collector = new RittalDataCollector();
            Map<String, String> collectedSystemInfo = null;
            List<SensorData> collectedUnitInfo = null;

            // System-level data is requested even without a proxy index; unit data and device type
            // depend on the index and stay null or 0 without it.
            collectedSystemInfo = collector.collectSystemLevelInfo(ipAddress, credentials);
            // Without a proxy index the unit is not queried, and the check below fails the poll.
            collectedUnitInfo = proxyIndex == null ? null : collector.collectUnitLevelInfo(ipAddress, credentials, proxyIndex);

            // No answer gives null, taken as 0 (no known type), so the missing data is reported below.
            int deviceType = proxyIndex == null ? 0 : Objects.requireNonNullElse(collector.getDeviceType(ipAddress, credentials, proxyIndex), 0);

            // This call looks up credentials and the identity factory again on its own and returns
            // null when either is missing or no static XML exists, all of which end as Failed just
            // below.
            PduDescriptor pduDescriptor = getDynamicPduDescriptor(modelName, identity, collectedSystemInfo, collectedUnitInfo, deviceType);

            if (pduDescriptor == null) { // Error retrieving the base PDU descriptor for RItal
                log.error("Failed to perform poll of system " + identityString + " reason: Failed to retrieve system's PduDescriptor");
                pollResults.setPollStatus(Constants.PollStatusEnum.Failed);
                return pollResults;
            }

            if (log.isInfoEnabled()){
                log.info("doPoll: Have base PDU descriptor, manufacturer: " + pduDescriptor.getUnit().getManufacturer() + ", model: " + pduDescriptor.getUnit().getModel());
            }


            // The proxy check runs after the descriptor is built, so a missing index or one below
            // 1 (for example 0) still returns a descriptor with the address set and status
            // UNKNOWN, but with poll status Failed.
            if (proxyIndex == null || proxyIndex.intValue() < 1){
                log.error("Unable to proceed with poll of " + ipAddress + ", reason: missing or invalid proxy id");
                pollResults.setPollStatus(Constants.PollStatusEnum.Failed);
                pduDescriptor.getUnit().setIpAddress(ipAddress);
                pduDescriptor.getUnit().setOperationalStatus(OperationalStatusTypes.UNKNOWN);
                pollResults.setPduDescriptor(pduDescriptor);
                return pollResults;
            }

            // Empty system data counts as lost communication yet the poll is reported as Success;
            // the dynamic descriptor is dropped for a freshly fetched static one, so no inlets or
            // probes are reported.
            if (collectedSystemInfo == null || collectedSystemInfo.size() <= 0){
                log.error("Failed to retrieve system level info from " + ipAddress);
                pollResults.setPollStatus(Constants.PollStatusEnum.Success);
                pduDescriptor = getStaticPduDescriptor(modelName);
                pduDescriptor.getUnit().setIpAddress(ipAddress);
                pduDescriptor.getUnit().setProxyIndex(proxyIndex);
                pduDescriptor.getUnit().setOperationalStatus(OperationalStatusTypes.LOSTCOMM);
                pollResults.setPduDescriptor(pduDescriptor);
                return pollResults;
            }

            // Checked after system data, so when both are empty only the system-level error is
            // logged; the outcome is the same LOSTCOMM static descriptor with poll status Success.
            if (collectedUnitInfo == null || collectedUnitInfo.size() <= 0){
                log.error("Failed to retrieve unit level info from " + ipAddress);
                pollResults.setPollStatus(Constants.PollStatusEnum.Success);
                pduDescriptor = getStaticPduDescriptor(modelName);
                pduDescriptor.getUnit().setIpAddress(ipAddress);
                pduDescriptor.getUnit().setProxyIndex(proxyIndex);
                pduDescriptor.getUnit().setOperationalStatus(OperationalStatusTypes.LOSTCOMM);
                pollResults.setPduDescriptor(pduDescriptor);
                return pollResults;
            }

            //populate return pdu descriptor
            pduDescriptor.getUnit().setIpAddress(ipAddress);
            // Address and proxy index are set before populating, which only adds system-level
            // fields and does not touch these two.
            pduDescriptor.getUnit().setProxyIndex(proxyIndex);
            populatePduDescriptor(identity, pduDescriptor, collectedSystemInfo, collectedUnitInfo, deviceType);
            pollResults.setPduDescriptor(pduDescriptor);
            pollResults.setPollStatus(Constants.PollStatusEnum.Success);

            log.info("Poll of PDU at " + ipAddress + " completed successfully.");
        } finally {
            ThreadLogger.popPrefix();
        }
        return pollResults;
    }

    /**
     * Fills unit-level fields from the system info map by key; the map must hold the sysDescr,
     * sysName, sysContact and sysLocation entries the collector produced, and any absent key
     * becomes null on the unit.
     */
    private void populatePduDescriptor(
            Identity identity,
            PduDescriptor pduDescriptor,
            Map<String, String> collectedSystemInfo,
            List<SensorData> collectedUnitInfo,
            int deviceType) {
        final ThreadLogger log = ThreadLogger.getLogger(this.getClass());

        if (log.isDebugEnabled()){
            log.debug("populatePduDescriptor: collected system info map: " + collectedSystemInfo);
        }
        // The poll time records when the descriptor is populated, which is after all SNMP
        // collection has finished.
        pduDescriptor.setPollTime(new Date());

        pduDescriptor.getUnit().setOperationalStatus(OperationalStatusTypes.OK);

        // The unit gets a new list with exactly one property, SNMP.ModelName, holding the raw
        // sysDescr text.
        List<Property> properties = new ArrayList<Property>(1);
        Property model = new Property();
        model.setName("SNMP.ModelName");
        model.setValue(collectedSystemInfo.get("sysDescr"));
        properties.add(model);
        pduDescriptor.getUnit().setProperty(properties);
        pduDescriptor.getUnit().setName(collectedSystemInfo.get("sysName"));
        pduDescriptor.getUnit().setContact(collectedSystemInfo.get("sysContact"));
        pduDescriptor.getUnit().setLocation(collectedSystemInfo.get("sysLocation"));

        // Firmware revision is the last space-separated word of sysDescr, e.g. "Device ABC SW
        // V3.15" gives "V3.15"; a null sysDescr leaves the revision unset.
        String fwDesc = collectedSystemInfo.get("sysDescr");
        String[] fwVersion = null;
        if (fwDesc != null){
            fwVersion = fwDesc.split(" ");
            pduDescriptor.getUnit().setFirmwareRevision(fwVersion[fwVersion.length - 1]);
        }
    }

    //Build the PDU descriptor from the static descriptor and the collected data
    public PduDescriptor getDynamicPduDescriptor(final String modelName, final Identity identity,
            final Map<String, String> collectedSystemInfo, final List<SensorData> collectedUnitInfo,
            final int deviceType) {
        // Returns the static descriptor, enriched with inlets, probes and phase only when it is
        // the default-model descriptor and both collected data sets are non-empty; returns null
        // when the XML, credentials or identity factory are missing.
        ThreadLogger.pushPrefix(RittalConstants.LOG4J_CATEGORY);
        try{
            final ThreadLogger log = ThreadLogger.getLogger(this.getClass());
            if (log.isDebugEnabled()){
                log.debug("getDynamicPduDescriptor: model name: " + modelName);
            }

            //get the static portion of the PDU descriptor
            final PduDescriptor pduDescriptor = getStaticPduDescriptor(modelName);
            if(pduDescriptor == null) {
                log.error("getDynamicPduDescriptor: Failed to unmarshall static PDU descriptor XML file for model: " +  modelName);
                return null;
            }
            log.info("getDynamicPduDescriptor: Have static PDU descriptor, manufacturer: " + pduDescriptor.getUnit().getManufacturer() + ", model: " + pduDescriptor.getUnit().getModel());
            if (log.isDebugEnabled()){
                log.debug("getDynamicPduDescriptor: successfully generated base pdu descriptor...");
            }

            // A model with its own non-default XML is taken to describe the hardware fully, so
            // SNMP sensor data never changes it.
            if(!pduDescriptor.getUnit().isIsDefaultModel()) {
                // Not the RITTAL default model, return the static descriptor as is
                return pduDescriptor;
            }

            // Get credentials, try to use SNMPv3 first, if fail, use SNMP
            AccountFactory accountFactory = AbstractAccountFactory.getInstance();
            // Same v3-then-SNMP order as in doPoll; a null result makes this method return null,
            // which doPoll reports as Failed.
            Credentials credentials = null;
            try {
                credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMPV3, identity);
                if (credentials == null) {
                    credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMP, identity);
                }
            } catch (PluginApiPersistenceException e) {
                log.error("PluginApiPersistenceException while attempting to retreive PDU " +
                        AccountFactory.AccountType.SNMP + " credentials", e);
            }

            if(credentials == null){
                log.error("Failed to retrieve credentials.");
                return null;
            }
            if (log.isInfoEnabled()){
                log.info("getDynamicPduDescriptor: successfully retrieved credentials for system " + identity.toString());
            }

            final IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
            if (identityFactory == null) {
                log.error("Failed to get IdentityFactory");
                return null;
            }
            // The proxy index is passed to the inlet and sensor builders alongside the sensor
            // list.
            final Integer proxyIndex = identityFactory.getProxyIndex(identity);

            // get system level info
            if (collectedSystemInfo == null || collectedSystemInfo.size() <= 0){
                // With empty system or unit data the plain static descriptor is returned; doPoll
                // replaces it anyway with a LOSTCOMM static descriptor in these cases.
                log.error("getDynamicPduDescriptor: Failed to retrieve system level information via SNMP.");
                return pduDescriptor;
            }

            // get unit information
            if (collectedUnitInfo == null || collectedUnitInfo.size() <= 0){
                log.error("getDynamicPduDescriptor: Failed to retrieve unit level information via SNMP.");
                return pduDescriptor;
            }

            if (log.isInfoEnabled()){
                log.info("getDynamicPduDescriptor: Have static PDU descriptor, manufacturer: " + pduDescriptor.getUnit().getManufacturer() + ", model: " + pduDescriptor.getUnit().getModel());
                if (log.isDebugEnabled()){
                    log.debug("getDynamicPduDescriptor: successfully generated base pdu descriptor...");
                }
            }

            if (log.isDebugEnabled()){
                log.debug("getDynamicPduDescriptor: adding inlets to dynamic PDU descriptor...");
            }

            // Both builders scan the same sensor list, but each acts on only one device type (PSM
            // metered is 10, IO is 2), so for a given device at most one of them adds anything.
            addInletsToDynamicPduDescriptor(pduDescriptor, collectedUnitInfo, proxyIndex,deviceType);

            addEnvironmentalSensorsToDynamicPduDescriptor(pduDescriptor,collectedUnitInfo,proxyIndex,deviceType);

            //set the phase type from the inlet info if not set yet
            if (pduDescriptor.getUnit().getPhase() == null) {
                // Runs after the inlets are added so the phase can be derived from them, and only
                // when the descriptor does not already carry a phase.
                pduDescriptor.getUnit().setPhase(AbstractPduDescriptorFactory.getInstance().determinePhaseTypeFromInletInfo(pduDescriptor));
            }

            return pduDescriptor;
        } finally {
            ThreadLogger.popPrefix();
        }


    }

	/**
	 * Add environmental (Temperature, Humidity, etc.) sensors to the PDU descriptor
	 * @param pduDescriptor The PDU Descriptor to which the environmental probes should be added
	 * @param collectedUnitInfo The SNMP data collected from the device
	 * @param proxyIndex The proxy index of the device being polled
	 * @param deviceType The type of device being polled (used to determine which data is expected)
	 */
	private void addEnvironmentalSensorsToDynamicPduDescriptor(
			PduDescriptor pduDescriptor,
			List<SensorData> collectedUnitInfo, Integer proxyIndex,
			int deviceType) {
		
		// Acts only when the device type is IO; every other type leaves the descriptor's probes
		// untouched.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		if (deviceType == RittalConstants.DEVICE_TYPE_IO) {
			EnvironmentalProbes probes = new EnvironmentalProbes();
			// Ordinals count temperature sensors only, starting at 1 in list order, so the third
			// temperature sensor gets 3 however many other sensor types lie between.
			int sensorCount = 1;
			for (SensorData sensorData : collectedUnitInfo) {
				if (sensorData.getSensorType() == RittalConstants.SENSOR_TYPE_TEMP) {
					EnvironmentalProbe probe = new EnvironmentalProbe();
					probe.setOrdinal(sensorCount++);
					EnvironmentalProbeMeters probeMeters = new EnvironmentalProbeMeters();
					TemperatureMeter tempMeter = new TemperatureMeter();
					tempMeter.setDecimalDigits(1);
					ReadingValue rVal = new ReadingValue();
					  
					probe.setName(sensorData.getSensorName());
					// The label is the sensor's numeric identifier rendered as text, e.g.
					// identifier 4 gives "4".
					probe.setLabel(Integer.toString(sensorData.getIdentifier()));
					
					if (log.isDebugEnabled()) {
						log.debug("TEMP SENSOR DEBUG Value: " + sensorData.getSensorValue() + "   Status: " + sensorData.getSensorStatus());
					}
					// The temperature value is used as reported, with no scaling, unlike the PSM
					// readings, which are divided by 10.
					double temperature = sensorData.getSensorValue();
					
					if (log.isDebugEnabled()){
						log.debug("Sensor Status indicates sensor " + sensorData.getSensorName() + " is reporting results, setting sensor to available");
					}
					
					// Each temperature meter is marked available; the sensor status is only
					// written to the debug log and never checked.
					tempMeter.setAvailable(true);
					
					rVal.setValue(temperature);
					tempMeter.addReadingValues(rVal);
					
					probeMeters.setTemperatureMeter(tempMeter);
					probe.setMeters(probeMeters);
					probes.addEnvironmentalProbe(probe);
				}
			}
			// Probes are attached only when at least one temperature sensor was found, so any
			// probes from the static descriptor remain otherwise.
			if (probes.getEnvironmentalProbeCount() > 0) {
				pduDescriptor.setEnvironmentalProbes(probes);
			}
		}
	}

	/**
	 * Add inlets to the PDU descriptor 
	 * @param pduDescriptor The PduDescriptor to use
	 * @param collectedUnitInfo SNMP data collected from the device
	 * @param proxyIndex The proxy Index of the device being polled
	 * @param deviceType The type of device being polled (used to determine which data to expect)
	 */
	private void addInletsToDynamicPduDescriptor(PduDescriptor pduDescriptor,
			List<SensorData> collectedUnitInfo, Integer proxyIndex, int deviceType) {
		
		// For PSM metered devices, reads the list in order, where each power reading opens a new
		// inlet with three poles and the voltage and current readings after it fill those poles;
		// an inlet is kept only once it has three voltages and three currents.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		//If the device added is a PSM meter, then add inlet & power readings
		if (deviceType == RittalConstants.DEVICE_TYPE_PSM_METERED) {
			Inlets inlets = new Inlets();
			// Inlet numbering starts at 0 and goes up by one at each power reading; the phase
			// counters start at 1 here and are reset to 0 at each power reading.
			int inletCount = 0;
			int phaseCountCurrent = 1;
			int phaseCountVoltage = 1;
			InletPoles poles = new InletPoles();
			// Placeholder inlet and pole set that each power reading replaces before any pole is
			// filled.
			Inlet inlet = new Inlet();

			for (SensorData sensorData : collectedUnitInfo) {
				
				// A power reading closes off the previous inlet, complete or not, and starts a new
				// one.
				if (sensorData.getSensorType() == RittalConstants.SENSOR_TYPE_PSM_POWER) {
					inletCount++;
					phaseCountCurrent = 0;
					phaseCountVoltage = 0;
					
					inlet = new Inlet();
					poles = new InletPoles();
					// The second power reading, for example, yields ordinal 2 and label "I2".
					inlet.setOrdinal(inletCount);
					inlet.setLabel("I" + inletCount);
					inlet.setType(InletType.UNKNOWN);
					InletMeters iMeters = new InletMeters();

					ActivePowerMeter actvPwrMeter = PduDescriptorHelper.createActivePowerMeter();
					iMeters.setActivePowerMeter(actvPwrMeter);
					inlet.setMeters(iMeters);

					// Poles are created with numbers 1 to 3, each with an empty meter set for the
					// voltage and current readings that follow.
					for (int poleCount = 1; poleCount <= 3; poleCount ++) {
						InletPole pole = PduDescriptorHelper.createInletPole(poleCount);
						InletPoleMeters meters = new InletPoleMeters();
						pole.setMeters(meters);
						poles.addPole(pole);
					}
					
					//Set active power value from the sensor
					double activePower = sensorData.getSensorValue() / 10.0; //scale the raw reading by 1/10, then by 1000
					activePower *= 1000.0;
					actvPwrMeter.setAvailable(true);
					ReadingValue rValue = new ReadingValue();
					rValue.setValue(activePower);
					actvPwrMeter.addReadingValues(rValue);
					
					log.info("addInletsToDynamicPduDescriptor: created inlet and added power reading");
				} else if (sensorData.getSensorType() == RittalConstants.SENSOR_TYPE_PSM_VOLTAGE) {
					// Example: raw 2301 becomes 230.1 with one decimal digit; the meter goes on
					// the pole at position phaseCountVoltage (0, 1, 2 after a power reading), then
					// the counter advances.
					VoltageMeter vMeter = new VoltageMeter();
					vMeter.setDecimalDigits(1);
					double voltage = sensorData.getSensorValue() / 10.0; // raw reading is scaled by 1/10
				   	ReadingValue rValue = new ReadingValue();
					rValue.setValue(voltage);
					vMeter.setAvailable(true);
					vMeter.addReadingValues(rValue);
					
					//Set the voltage for the current pole
					poles.getPole(phaseCountVoltage).getMeters().setVoltageMeter(vMeter);
					phaseCountVoltage++;
				} else if (sensorData.getSensorType() == RittalConstants.SENSOR_TYPE_PSM_CURRENT) {
					// Example: raw 163 becomes 16.3, kept with two decimal digits and placed on
					// the pole at position phaseCountCurrent before that counter advances.
					CurrentMeter cMeter = new CurrentMeter();
					cMeter.setDecimalDigits(2);
					double current = sensorData.getSensorValue() / 10.0; // raw reading is scaled by 1/10
					cMeter.setAvailable(true);
					ReadingValue rValue = new ReadingValue();
					rValue.setValue(current);
					cMeter.addReadingValues(rValue);
					
					//Set the current meter for this pole
					poles.getPole(phaseCountCurrent).getMeters().setCurrentMeter(cMeter);
					phaseCountCurrent++;
				}
				
				//If the phase count is 3, then we have all of the data needed to populate the inlet object
				if ((sensorData.getSensorType() == RittalConstants.SENSOR_TYPE_PSM_VOLTAGE
						|| sensorData.getSensorType() == RittalConstants.SENSOR_TYPE_PSM_CURRENT)
						&& phaseCountVoltage == 3 && phaseCountCurrent == 3) {
					inlet.setPoles(poles);
					// set the inlet to the inlets list
					inlets.addInlet(inlet);
					log.info("addInletsToDynamicPduDescriptor: added inlet to inlet list");
				}
			}
			
			// Inlets replace the descriptor's set only when at least one complete inlet was built.
			if (inlets.getInletCount() > 0) {
				// set inlets, if any
				pduDescriptor.setInlets(inlets);
			}
		}
	}

    /**
     * Readings-only polls are not implemented; the error is logged and callers get null rather
     * than a PollResults.
     */
    @Override
    public PollResults doReadingsOnlyPoll(final Identity identity) {
        final ThreadLogger log = ThreadLogger.getLogger(Poller.class);
        log.error("Plugin does not support 'readings-only' polls");
        return null;
    }

    @Override
    //Unmarshall the static pduDescriptor configuration
    public PduDescriptor getStaticPduDescriptor(final String modelName) {
        ThreadLogger.pushPrefix(RittalConstants.LOG4J_CATEGORY);
        try{
            final ThreadLogger log = ThreadLogger.getLogger(this.getClass());
            
            final PduDescriptorFactory descriptorFactory = AbstractPduDescriptorFactory.getInstance();
            // The descriptor cache is keyed by the requested model name, so a hit skips all
            // classpath lookups.
            PduDescriptor descriptor = descriptorFactory.
            getCachedStaticPduDescriptor(modelName);
            if(descriptor == null) {

                // get the static XML document content
                InputStream is = null;


                //try to get the model specific xml file at first
                is = this.getClass().getClassLoader().
                    getResourceAsStream("pduDescriptors/" + modelName + ".xml");

                // verify that the plugin has an XML document that defines this PDU "model"
                if (is == null) {
                    // No model-specific XML exists, so the shared default-model XML is tried next.
                    log.info("Plugin does not contain a PDU descriptor XML document for model "+modelName+", checking for default descriptor");

                    //then try to get the RITTAL default file
                    is = this.getClass().getClassLoader().
                        getResourceAsStream("pduDescriptors/" + RittalConstants.PDU_DEFAULT_MODEL_NAME + ".xml");

                    if(is == null) {
                        log.error("Plugin does not contain a PDU descriptor XML document for model "+RittalConstants.PDU_DEFAULT_MODEL_NAME);
                    } else {
                        log.warn("Using default PDU descriptor for PDU model "+modelName);
                    }
                }
                //get the pduDescriptor of static part from the xml file
                if(is != null) {
                     // The XML is parsed and cached under the requested model name even when the
                     // default file was used, so later calls for that model hit the cache.
                     descriptor =
                        AbstractPduDescriptorFactory.getInstance().updateStaticPduDescriptorCacheFromStream(modelName, is);
                }
            }
            // The default-model descriptor takes the requested model name on every call, cache
            // hits included, so the unit reports the real model.
            if (descriptor != null && descriptor.getUnit().isIsDefaultModel()){
                 descriptor.getUnit().setModel(modelName);
            }
            // Null when the cache misses and neither the model XML nor the default XML is on the
            // classpath.
            return descriptor;
        } finally {
            ThreadLogger.popPrefix();
        }
    }

}
