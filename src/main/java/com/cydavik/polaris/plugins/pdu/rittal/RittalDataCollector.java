/*
 * Reads device identity and sensor readings from a rack power unit over SNMP, using the single
 * session owned by the plugin's activator. getDiscoveryInfo and collectSystemLevelInfo fetch
 * standard MIB-2 system scalars and turn them into a name-to-value map through
 * s_varbindToNameMapping. collectUnitLevelInfo works per unit port from 1 to 4. It first reads the
 * unit's device type and sensor count, then issues one GET per sensor index and returns a
 * SensorData for each sensor whose type fits the device type. getDeviceType reads only the type,
 * building its OID from the port number instead of the per-unit constants.
 */
package com.cydavik.polaris.plugins.pdu.rittal;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

class RittalDataCollector {
	/**
	 * Map keys under which the MIB-2 values are returned; callers look results up by these
	 * strings.
	 */
	static final String KEY_MIB2_SYSTEM_OBJECT_ID = "sysobjectID";
	static final String KEY_MIB2_SYSTEM_NAME = "sysName";
	static final String KEY_MIB2_SYSTEM_DESC = "sysDescr";
	static final String KEY_MIB2_SYSTEM_CONTACT = "sysContact";
	static final String KEY_MIB2_SYSTEM_LOCATION = "sysLocation";

	/**
	 * The MIB-2 system bindings have no trailing .0 instance arc, because they are only requested
	 * with GETNEXT, which returns the next object, the .0 scalar.
	 */
	private static final VariableBinding VB_SYS_OBJECT_ID = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 2, 1, 1, 2 }));
	private static final VariableBinding VB_SYS_OBJECT_NAME = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 2, 1, 1, 5 }));
	private static final VariableBinding VB_SYS_OBJECT_DESC = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 2, 1, 1, 1 }));
	private static final VariableBinding VB_SYS_OBJECT_CONTACT = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 2, 1, 1, 4 }));
	private static final VariableBinding VB_SYS_OBJECT_LOCATION = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 2, 1, 1, 6 }));
	/**
	 * Each per-unit family below differs only in the ninth arc, which runs 3, 4, 5, 6 for ports 1
	 * to 4, so that arc is port + 2, the same rule getDeviceType computes.
	 */
	private static final VariableBinding VB_DEVICE_TYPE_UNIT_1 = new VariableBinding(
			new OID(".1.3.6.1.4.1.2606.4.2.3.1.0"));
	private static final VariableBinding VB_DEVICE_TYPE_UNIT_2 = new VariableBinding(
			new OID(".1.3.6.1.4.1.2606.4.2.4.1.0"));
	private static final VariableBinding VB_DEVICE_TYPE_UNIT_3 = new VariableBinding(
			new OID(".1.3.6.1.4.1.2606.4.2.5.1.0"));
	private static final VariableBinding VB_DEVICE_TYPE_UNIT_4 = new VariableBinding(
			new OID(".1.3.6.1.4.1.2606.4.2.6.1.0"));

	private static final VariableBinding VB_DEVICE_NAME_UNIT_1 = new VariableBinding(
			new OID(".1.3.6.1.4.1.2606.4.2.3.2.0"));
	private static final VariableBinding VB_DEVICE_NAME_UNIT_2 = new VariableBinding(
			new OID(".1.3.6.1.4.1.2606.4.2.4.2.0"));
	private static final VariableBinding VB_DEVICE_NAME_UNIT_3 = new VariableBinding(
			new OID(".1.3.6.1.4.1.2606.4.2.5.2.0"));
	private static final VariableBinding VB_DEVICE_NAME_UNIT_4 = new VariableBinding(
			new OID(".1.3.6.1.4.1.2606.4.2.6.2.0"));
	private static final VariableBinding VB_SENSOR_LIST_UNIT_1 = new VariableBinding(
			new OID(".1.3.6.1.4.1.2606.4.2.3.5.1.0"));
	private static final VariableBinding VB_SENSOR_LIST_UNIT_2 = new VariableBinding(
			new OID(".1.3.6.1.4.1.2606.4.2.4.5.1.0"));
	private static final VariableBinding VB_SENSOR_LIST_UNIT_3 = new VariableBinding(
			new OID(".1.3.6.1.4.1.2606.4.2.5.5.1.0"));
	private static final VariableBinding VB_SENSOR_LIST_UNIT_4 = new VariableBinding(
			new OID(".1.3.6.1.4.1.2606.4.2.6.5.1.0"));
	/**
	 * Table column prefixes with no row index; collectUnitLevelInfo appends the sensor index to
	 * get one cell, e.g. port 2, sensor 3 gives .1.3.6.1.4.1.2606.4.2.4.5.2.1.2.3.
	 */
	private static final OID OID_SENSOR_TYPE_UNIT_1 = new OID(".1.3.6.1.4.1.2606.4.2.3.5.2.1.2");
	private static final OID OID_SENSOR_TYPE_UNIT_2 = new OID(".1.3.6.1.4.1.2606.4.2.4.5.2.1.2");
	private static final OID OID_SENSOR_TYPE_UNIT_3 = new OID(".1.3.6.1.4.1.2606.4.2.5.5.2.1.2");
	private static final OID OID_SENSOR_TYPE_UNIT_4 = new OID(".1.3.6.1.4.1.2606.4.2.6.5.2.1.2");

	private static final OID OID_SENSOR_NAME_UNIT_1 = new OID(".1.3.6.1.4.1.2606.4.2.3.7.2.1.2");
	private static final OID OID_SENSOR_NAME_UNIT_2 = new OID(".1.3.6.1.4.1.2606.4.2.4.7.2.1.2");
	private static final OID OID_SENSOR_NAME_UNIT_3 = new OID(".1.3.6.1.4.1.2606.4.2.5.7.2.1.2");
	private static final OID OID_SENSOR_NAME_UNIT_4 = new OID(".1.3.6.1.4.1.2606.4.2.6.7.2.1.2");

	private static final OID OID_SENSOR_VALUE_UNIT_1 = new OID(".1.3.6.1.4.1.2606.4.2.3.5.2.1.5");
	private static final OID OID_SENSOR_VALUE_UNIT_2 = new OID(".1.3.6.1.4.1.2606.4.2.4.5.2.1.5");
	private static final OID OID_SENSOR_VALUE_UNIT_3 = new OID(".1.3.6.1.4.1.2606.4.2.5.5.2.1.5");
	private static final OID OID_SENSOR_VALUE_UNIT_4 = new OID(".1.3.6.1.4.1.2606.4.2.6.5.2.1.5");

	/**
	 * Used only by the two MIB-2 queries; the per-unit GETs pass true directly.
	 */
	private static final boolean useSnmpV1 = true;

	/**
	 * Filled once by the static block below. Static initializers run in textual order, so this
	 * field and the VB_ constants must stay declared above that block, or put would run on a null
	 * map or store null keys.
	 */
	private static Map<VariableBinding, String> s_varbindToNameMapping = new HashMap<VariableBinding, String>();
	private Snmp m_snmpSession = null;
	private SnmpUtils m_snmpUtils = null;

	static {
		loadOidToNameMapping();
	}

	private static void loadOidToNameMapping() {
		s_varbindToNameMapping.put(VB_SYS_OBJECT_ID, KEY_MIB2_SYSTEM_OBJECT_ID);
		s_varbindToNameMapping.put(VB_SYS_OBJECT_NAME, KEY_MIB2_SYSTEM_NAME);
		s_varbindToNameMapping.put(VB_SYS_OBJECT_DESC, KEY_MIB2_SYSTEM_DESC);
		s_varbindToNameMapping.put(VB_SYS_OBJECT_CONTACT, KEY_MIB2_SYSTEM_CONTACT);
		s_varbindToNameMapping.put(VB_SYS_OBJECT_LOCATION, KEY_MIB2_SYSTEM_LOCATION);
	}

	/**
	 * Every instance shares the session held by the activator's session manager, so the activator
	 * must be initialized before any collector is built.
	 */
	public RittalDataCollector() {
		m_snmpSession = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
		m_snmpUtils = new SnmpUtils(m_snmpSession);
	}

	/**
	 * Get system object ID and description
	 * 
	 * @param ipAddress
	 * @param credentials
	 * @return map of keys and values
	 */
	Map<String, String> getDiscoveryInfo(String ipAddress, Credentials credentials) {

		// A protocol failure is logged and turned into an empty map, so callers see no exception
		// on that path.
		ThreadLogger log = ThreadLogger.getLogger(getClass());
		// Collect SNMP data
		VariableBinding[] varbinds = new VariableBinding[] { VB_SYS_OBJECT_ID, VB_SYS_OBJECT_DESC };
		Map<String, String> values = null;
		try {
			values = m_snmpUtils.collectScalarData(ipAddress, credentials, varbinds, s_varbindToNameMapping,
					PDU.GETNEXT, useSnmpV1);
		} catch (SnmpProtocolException e) {
			log.info("collect: SnmpProtocolException collecting system data. " + e.getMessage());
			values = new HashMap<String, String>();
		}
		return values;
	}

	/**
	 * Reads name, description, contact and location in a single GETNEXT request and maps them to
	 * their KEY_MIB2_ names.
	 */
	Map<String, String> collectSystemLevelInfo(String ipAddress, Credentials credentials) {

		// Get logger
		ThreadLogger log = ThreadLogger.getLogger(getClass());
		Map<String, String> values = null;
		VariableBinding[] varbinds = new VariableBinding[] { VB_SYS_OBJECT_NAME, VB_SYS_OBJECT_DESC,
				VB_SYS_OBJECT_CONTACT, VB_SYS_OBJECT_LOCATION };
		try {
			values = m_snmpUtils.collectScalarData(ipAddress, credentials, varbinds, s_varbindToNameMapping,
					PDU.GETNEXT, useSnmpV1);
		} catch (SnmpProtocolException e) {
			log.info("collect: SnmpProtocolException collecting system data. " + e.getMessage());
			values = new HashMap<String, String>();
		}

		return values;
	}

	/**
	 * Returns null when the unit header read or any per-sensor read fails or comes back empty. In
	 * that case sensors already collected are dropped, not returned in part. Otherwise the list
	 * may be empty.
	 */
	List<SensorData> collectUnitLevelInfo(String ipAddress, Credentials credentials, int port) {
		// Get logger
		ThreadLogger log = ThreadLogger.getLogger(getClass());
		List<SensorData> sensorsData = new ArrayList<>();

		List<VariableBinding> values = null;
		List<Integer> sensorTypes = new ArrayList<>();
		// These stay 0 if the reply lacks the matching binding. With sensorList at 0 the
		// per-sensor loop below never runs.
		int deviceType = 0;
		int sensorList = 0;
		VariableBinding deviceTypeVB = new VariableBinding();
		VariableBinding deviceNameVB = new VariableBinding();
		VariableBinding sensorListVB = new VariableBinding();
		if (port == 1) {
			deviceTypeVB = VB_DEVICE_TYPE_UNIT_1;
			deviceNameVB = VB_DEVICE_NAME_UNIT_1;
			sensorListVB = VB_SENSOR_LIST_UNIT_1;
		} else if (port == 2) {
			deviceTypeVB = VB_DEVICE_TYPE_UNIT_2;
			deviceNameVB = VB_DEVICE_NAME_UNIT_2;
			sensorListVB = VB_SENSOR_LIST_UNIT_2;
		} else if (port == 3) {
			deviceTypeVB = VB_DEVICE_TYPE_UNIT_3;
			deviceNameVB = VB_DEVICE_NAME_UNIT_3;
			sensorListVB = VB_SENSOR_LIST_UNIT_3;
		} else if (port == 4) {
			deviceTypeVB = VB_DEVICE_TYPE_UNIT_4;
			deviceNameVB = VB_DEVICE_NAME_UNIT_4;
			sensorListVB = VB_SENSOR_LIST_UNIT_4;
		} else if (port < 1 || port > 4) {
			log.error("Unsupported port index" + port);
		}

		// The header request carries three bindings, but only the device type and the sensor count
		// are used from the reply.
		VariableBinding[] varBinds = new VariableBinding[] { deviceTypeVB, deviceNameVB, sensorListVB };
		try {
			values = m_snmpUtils.collectScalarData(ipAddress, credentials, varBinds, PDU.GET, true);
		} catch (SnmpProtocolException e) {
			log.info("collect: SnmpProtocolException collecting system data. " + e.getMessage());
		}

		if (values == null || values.size() == 0) {
			log.info("collectUnitLevelInfo: deviceType, deviceName and sensorList data is null. returning null.");
			return null;
		}

		// loop over all data collected
		for (VariableBinding varbind : values) {

			if (varbind == null) {
				log.info("collect: skipping NULL varbind...");
				continue;
			}

			if (varbind.isException()) {
				log.info("collect: skipping varbind in EXCEPTION state...");
				continue;
			}

			if (varbind.getOid() == null) {
				log.error("collect: variable binding missing oid!!!");
				continue;
			}

			// Prefix matching is enough here because a GET returns exactly the requested OIDs, so
			// each binding matches at most one of the two checks.
			if (varbind.getOid().startsWith(deviceTypeVB.getOid())) {

				deviceType = varbind.getVariable().toInt();
				if (log.isDebugEnabled()) {
					log.debug("collect: Set Device Type to " + varbind);
				}
			}

			if (varbind.getOid().startsWith(sensorListVB.getOid())) {

				sensorList = varbind.getVariable().toInt();
				if (log.isDebugEnabled()) {
					log.debug("collect: Set Sensor List to " + varbind);
				}
			}
		}
		// The device type decides which sensor types are kept. A metered unit keeps voltage,
		// current and power, an I/O unit keeps temperature, and any other type leaves the list
		// empty, so every sensor is filtered out later.
		if (deviceType == RittalConstants.DEVICE_TYPE_PSM_METERED) {
			sensorTypes.add(RittalConstants.SENSOR_TYPE_PSM_VOLTAGE);
			sensorTypes.add(RittalConstants.SENSOR_TYPE_PSM_CURRENT);
			sensorTypes.add(RittalConstants.SENSOR_TYPE_PSM_POWER);
		} else if (deviceType == RittalConstants.DEVICE_TYPE_IO) {
			sensorTypes.add(RittalConstants.SENSOR_TYPE_TEMP);
		} else {
			log.error("Unsupported device type");
		}

		OID sensorTypeOID = new OID();
		OID sensorNameOID = new OID();
		OID sensorValueOID = new OID();
		if (port == 1) {
			sensorTypeOID = OID_SENSOR_TYPE_UNIT_1;
			sensorNameOID = OID_SENSOR_NAME_UNIT_1;
			sensorValueOID = OID_SENSOR_VALUE_UNIT_1;
		} else if (port == 2) {
			sensorTypeOID = OID_SENSOR_TYPE_UNIT_2;
			sensorNameOID = OID_SENSOR_NAME_UNIT_2;
			sensorValueOID = OID_SENSOR_VALUE_UNIT_2;
		} else if (port == 3) {
			sensorTypeOID = OID_SENSOR_TYPE_UNIT_3;
			sensorNameOID = OID_SENSOR_NAME_UNIT_3;
			sensorValueOID = OID_SENSOR_VALUE_UNIT_3;
		} else if (port == 4) {
			sensorTypeOID = OID_SENSOR_TYPE_UNIT_4;
			sensorNameOID = OID_SENSOR_NAME_UNIT_4;
			sensorValueOID = OID_SENSOR_VALUE_UNIT_4;
		}
		// Sensor indices are 1-based and run up to the count the unit reported, one round trip per
		// sensor.
		for (int sensorId = 1; sensorId <= sensorList; sensorId++) {

			OID sensorTypeID = new OID().append(sensorTypeOID).append(sensorId);
			OID sensorNameID = new OID().append(sensorNameOID).append(sensorId);
			OID sensorValueID = new OID().append(sensorValueOID).append(sensorId);
			// Type, name and value for one sensor are read together so they come from the same
			// table row.
			varBinds = new VariableBinding[] { new VariableBinding(sensorTypeID), new VariableBinding(sensorNameID),
					new VariableBinding(sensorValueID) };
			try {
				values = m_snmpUtils.collectScalarData(ipAddress, credentials, varBinds, PDU.GET, true);
			} catch (SnmpProtocolException e) {
				log.info("collect: SnmpProtocolException collecting system data. " + e.getMessage());
				values = null;
			}
			if (values == null || values.size() == 0) {
				return null;
			}

			// The timestamp is taken after the reply arrives, so each sensor carries its own
			// reading time.
			Date collectionTime = new Date(System.currentTimeMillis());

			SensorData sensorData = new SensorData();
			sensorData.setReadingTime(collectionTime);
			sensorData.setIdentifier(sensorId);

			// loop over all data collected for this sensor
			for (VariableBinding varbind : values) {

				if (varbind == null) {
					log.info("collect: skipping NULL varbind...");
					continue;
				}

				if (varbind.isException()) {
					log.info("collect: skipping varbind in EXCEPTION state...");
					continue;
				}

				if (varbind.getOid() == null) {
					log.error("collect: variable binding missing oid!!!");
					continue;
				}

				// These matches use the column prefix without the row index; with only one row per
				// request, each binding still maps to one field.
				if (varbind.getOid().startsWith(sensorTypeOID)) {

					sensorData.setSensorType(varbind.getVariable().toInt());
					if (log.isDebugEnabled()) {
						log.debug("collect: Set Sensor Type to " + varbind);
					}
				}

				if (varbind.getOid().startsWith(sensorNameOID)) {

					sensorData.setSensorName(varbind.getVariable().toString());
					if (log.isDebugEnabled()) {
						log.debug("collect: Set Sensor Name to " + varbind);
					}
				}
				if (varbind.getOid().startsWith(sensorValueOID)) {

					// The raw integer from the agent is stored as is, with no scaling or unit
					// conversion.
					sensorData.setSensorValue(varbind.getVariable().toInt());
					if (log.isDebugEnabled()) {
						log.debug("collect: Set Sensor Value to " + varbind);
					}
				}
			}
			// Add sensor only if its type is supported for the device type
			if (sensorTypes.contains(sensorData.getSensorType())) {
				// Sensors of other types are skipped only at this point, after their request has
				// already been made.
				sensorsData.add(sensorData);
				log.info("collect: Added Sensor " + sensorData.getSensorName());
			}
		}
		return sensorsData;
	}

	/**
	 * Returns null when the request fails or the reply is empty. It returns 0 when a reply arrived
	 * but no binding matched or all were in exception state.
	 */
	public Integer getDeviceType(String ipAddress, Credentials credentials, int port) {

		// Get logger
		ThreadLogger log = ThreadLogger.getLogger(getClass());

		List<VariableBinding> values = null;
		if (port < 1 || port > 4) {
			log.error("Unsupported port index" + port);
		}
		// Build the device type OID for the given port
		OID deviceTypeOID = new OID().append(RittalConstants.SYS_DEVICE_OID).append(port + 2).append(1).append(0);
		VariableBinding[] varBinds = new VariableBinding[] { new VariableBinding(deviceTypeOID) };
		try {
			values = m_snmpUtils.collectScalarData(ipAddress, credentials, varBinds, PDU.GET, true);
		} catch (SnmpProtocolException e) {
			log.info("getDeviceType: SnmpProtocolException collecting system data. " + e.getMessage());
		}

		if (values == null || values.size() == 0) {
			log.info("collectUnitLevelInfo: device type data is null or empty");
			return null;
		}

		// loop over all data collected
		int deviceType = 0;
		for (VariableBinding varbind : values) {

			if (varbind == null) {
				log.info("getDeviceType: skipping NULL varbind...");
				continue;
			}

			if (varbind.isException()) {
				log.info("getDeviceType: skipping varbind in EXCEPTION state...");
				continue;
			}

			if (varbind.getOid() == null) {
				log.error("getDeviceType: variable binding missing oid!!!");
				continue;
			}

			if (varbind.getOid().startsWith(deviceTypeOID)) {

				deviceType = varbind.getVariable().toInt();
				if (log.isDebugEnabled()) {
					log.debug("getDeviceType: Set Device Type to " + varbind);
				}
			}
		}
		return deviceType;

	}

}
