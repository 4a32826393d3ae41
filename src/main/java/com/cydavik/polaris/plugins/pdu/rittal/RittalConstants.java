package com.cydavik.polaris.plugins.pdu.rittal;

import org.snmp4j.smi.OID;

// constants used by the Rittal plugin
public class RittalConstants {

    // the logger will be the plugin name
    public static final String LOG4J_CATEGORY = "Polaris.Rittal.Plugin";

    // default model name
    public static final String PDU_DEFAULT_MODEL_NAME = "RITTAL-Default";

    // Rittal base OID
    public static final String RITTAL_SYSTEM_OID_PREFIX = "1.3.6.1.4.1.2606.4";

    /**
     * Built from the prefix, giving 1.3.6.1.4.1.2606.4.2.
     */
    public static final OID SYS_DEVICE_OID = new OID(RITTAL_SYSTEM_OID_PREFIX + ".2");

    /**
     * Compared with the collector's getDeviceType result. Sensor types below also use 10, so the
     * two sets must not be mixed.
     */
    public final static int DEVICE_TYPE_PSM_METERED = 10;
    public final static int DEVICE_TYPE_IO = 2;
    
    //RITTAL Sensor Types:

    public final static int SENSOR_TYPE_TEMP = 10;
    /**
     * A power reading starts a new inlet, and the voltage and current readings after it fill that
     * inlet's poles.
     */
    public final static int SENSOR_TYPE_PSM_VOLTAGE = 75;
    public final static int SENSOR_TYPE_PSM_CURRENT = 77;
    public final static int SENSOR_TYPE_PSM_POWER = 73;

}
