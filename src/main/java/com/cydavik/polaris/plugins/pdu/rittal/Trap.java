/*
 * Turns SNMP traps received from a power distribution unit into Event records, returning null
 * whenever a trap is discarded. trapToEvent is the entry point: it brackets the work with a pushed
 * and popped ThreadLogger prefix and hands SNMPv1 traps to convertV1Trap. convertV1Trap stamps a
 * new Event with time, trap OID and PDU handle, then picks one of four per-unit decoders from the
 * specific-trap number. Each decoder reads a message-text and a status varbind from its unit's OID
 * subtree, takes the sensor type from the text, and maps status plus sensor type to an event
 * config ID. It then attaches index parameters through varBindsToEventParams and the static
 * OID-to-key map, which the static initializer fills once and nothing changes afterwards.
 */
package com.cydavik.polaris.plugins.pdu.rittal;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.db.event.Event;
import com.cydavik.polaris.data.db.event.EventConfig;
import com.cydavik.polaris.data.db.event.EventConstants;
import com.cydavik.polaris.data.db.event.EventParam;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.core.IPduTrap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * Holds no instance fields; every field is a static constant, so instances differ only by
 * identity.
 */
public class Trap implements IPduTrap{
	/**
	 * Pushed as the ThreadLogger prefix by trapToEvent and popped in its finally block.
	 */
	private final static String LOG4J_CATEGORY = "Polaris.Rittal.Plugin";
	/**
	 * Values of the SNMPv1 specific-trap field; convertV1Trap uses them to choose the unit
	 * decoder, and any other value discards the trap.
	 */
	private final static int PDU_ALARM_SENSOR_UNIT1_TRAP = 1;
	private final static int PDU_ALARM_SENSOR_UNIT2_TRAP = 2;
	private final static int PDU_ALARM_SENSOR_UNIT3_TRAP = 3;
	private final static int PDU_ALARM_SENSOR_UNIT4_TRAP = 4;
	/**
	 * Integer values of the status varbind: 7 gives an under-threshold critical event, 8 an
	 * over-threshold critical event, and 4 an over-threshold clear event.
	 */
	private final static int TRAP_STATUS_TOO_LOW = 7;
	private final static int TRAP_STATUS_TOO_HIGH = 8;
	private final static int TRAP_STATUS_OK = 4;
	
	/**
	 * Unit 1 table columns, where the last arc 1, 2 or 3 selects index, message text or status;
	 * decoders test varbind OIDs with startsWith, so any instance suffix after these arcs still
	 * matches.
	 */
	private final static OID OID_UNIT1_MSG_INDEX           = new OID(new int[] { 1,3,6,1,4,1,2606,4,2,3,7,2,1,1 });		
	private final static OID OID_UNIT1_MSG_TEXT        = new OID(new int[] { 1,3,6,1,4,1,2606,4,2,3,7,2,1,2 });		
	private final static OID OID_UNIT1_MSG_STATUS  = new OID(new int[] { 1,3,6,1,4,1,2606,4,2,3,7,2,1,3 });		
	
	/**
	 * Unit 2 columns differ from unit 1 only in the tenth arc (4 instead of 3); units 3 and 4 use
	 * 5 and 6.
	 */
	private final static OID OID_UNIT2_MSG_INDEX           = new OID(new int[] { 1,3,6,1,4,1,2606,4,2,4,7,2,1,1 });		
	private final static OID OID_UNIT2_MSG_TEXT = new OID(new int[] { 1,3,6,1,4,1,2606,4,2,4,7,2,1,2 });		
	private final static OID OID_UNIT2_MSG_STATUS       = new OID(new int[] { 1,3,6,1,4,1,2606,4,2,4,7,2,1,3 });		
	
	private final static OID OID_UNIT3_MSG_INDEX       = new OID(new int[] { 1,3,6,1,4,1,2606,4,2,5,7,2,1,1 });		
	private final static OID OID_UNIT3_MSG_TEXT            = new OID(new int[] { 1,3,6,1,4,1,2606,4,2,5,7,2,1,2 });		
	private final static OID OID_UNIT3_MSG_STATUS           = new OID(new int[] { 1,3,6,1,4,1,2606,4,2,5,7,2,1,3 });		
	
	private final static OID OID_UNIT4_MSG_INDEX          = new OID(new int[] { 1,3,6,1,4,1,2606,4,2,6,7,2,1,1 });		
	private final static OID OID_UNIT4_MSG_TEXT       = new OID(new int[] { 1,3,6,1,4,1,2606,4,2,6,7,2,1,2});
	private final static OID OID_UNIT4_MSG_STATUS              = new OID(new int[] { 1,3,6,1,4,1,2606,4,2,6,7,2,1,3});
	

	//map of trap OID's to event parameter keys
	private final static Map<OID, EventConstants.ParamKey> s_oidToParamMapV1 = new HashMap<OID, EventConstants.ParamKey>();		

	static {
		//Unit1 parameters
		s_oidToParamMapV1.put(
				OID_UNIT1_MSG_INDEX, EventConstants.ParamKey.proxyIndex);
		//Unit2 parameters
		s_oidToParamMapV1.put(
				OID_UNIT2_MSG_INDEX, EventConstants.ParamKey.proxyIndex);
		//Unit3 parameters
		s_oidToParamMapV1.put(
				OID_UNIT3_MSG_INDEX, EventConstants.ParamKey.proxyIndex);
		//Unit4 parameters
		s_oidToParamMapV1.put(
				OID_UNIT4_MSG_INDEX, EventConstants.ParamKey.proxyIndex);
	}
	
	/**
	 * Returns an Event only for SNMPv1 trap PDUs; the TRAP, INFORM and unknown cases only log, so
	 * event stays null and the caller receives null.
	 */
	public Event trapToEvent(Identity identity, PDU snmpPdu)
			throws PluginApiPersistenceException, PluginApiActionException {
		// The prefix must be popped on every path, which is why the pop sits in the finally block
		// rather than after the switch.
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		final ThreadLogger log = ThreadLogger.getLogger(getClass());
		Event event = null;
		try {
			if(log.isDebugEnabled())	
					log.debug("trapToEvent: converting trap from  pdu id " + identity.getPduHandle());				
			
				// Dispatch is by PDU type alone; the PDU version carried by identity is not
				// consulted.
				switch (snmpPdu.getType()) {
				case PDU.V1TRAP:
					log.info("Received Trap and invoking convertV1Trap");
					event = convertV1Trap(identity, snmpPdu);
					break;
				// No conversion is called here, so an SNMPv2c trap returns null just like the
				// discarded cases below.
				case PDU.TRAP:
					log.info("Received Trap and invoking convertV2Trap");
					break;
				case PDU.INFORM:
					log.info("trapToEvent: SNMPv2c/v3 informs not currently supported, discarding...");
					break;
				default:
					log.info("trapToEvent: Invalid PDU type received (type=" + snmpPdu.getType() + "), discarding.");
					event = null;
					break;
				}			
			
		} finally{
			// Runs even if convertV1Trap throws, for example the IllegalArgumentException for a
			// non-PDUv1 object, keeping the thread's prefix stack balanced.
			ThreadLogger.popPrefix();
		}
		return event;
	}

	/**
	 * Always true for this plugin, whatever config is passed: an OK status is sent as the
	 * over-threshold clear event, so it must also clear an active under-threshold alarm.
	 */
	@Override
	public boolean clearActiveEventsRegardlessOfThresholdTypeAndSeverity(
			EventConfig eventConfig) {
		return true;
	}

	/**
	 * Builds the common Event fields and delegates to a unit decoder; returns null for unsupported
	 * specific-trap numbers or when the decoder discards the trap.
	 */
	private Event convertV1Trap(Identity identity, PDU snmpPdu) {
		final ThreadLogger log = ThreadLogger.getLogger(getClass());
		if(log.isDebugEnabled())
			log.debug("convertV1Trap: entering...");			
		// A V1TRAP type code on an object that is not a PDUv1 is rejected by exception rather than
		// returning null.
		if (!(snmpPdu instanceof PDUv1)) {
			throw new IllegalArgumentException("Only PDUv1 SNMP PDU's supported.");
		}
		PDUv1 snmpV1Pdu = (PDUv1) snmpPdu;
		OID enterpriseOID = snmpV1Pdu.getEnterprise();
		int genericTrap = snmpV1Pdu.getGenericTrap();
		int specificTrap = snmpV1Pdu.getSpecificTrap();		
		if(log.isDebugEnabled())
			log.debug("convertV1Trap: enterprise=" + enterpriseOID + ", generic=" + genericTrap + ", specifc=" + specificTrap);	
		String trapOidString = enterpriseOID.toString() + "."+ specificTrap;
		log.info("TrapOIDString: " + trapOidString);
		Event event = new Event();
		// The creation time is the moment of conversion, not the agent's timestamp from the PDU.
		event.setCreatedAt(new Date());
		event.setTrapOid(trapOidString);
		event.setPduId(identity.getPduHandle());
		event.setSource(1);
		
		//delegate message processing to specific message handlers
		switch (specificTrap) {
		// Specific traps 1 to 4 select the decoder for units 1 to 4; each decoder fills in the
		// same Event it is passed and returns it, or returns null.
		case PDU_ALARM_SENSOR_UNIT1_TRAP:
			event = decodePduAlarmSensorUnit1Trap(event, snmpPdu);
			break;
		case PDU_ALARM_SENSOR_UNIT2_TRAP:
			event = decodePduAlarmSensorUnit2Trap(event, snmpPdu);
			break;
		case PDU_ALARM_SENSOR_UNIT3_TRAP:
			event = decodePduAlarmSensorUnit3Trap(event, snmpPdu);
			break;
		case PDU_ALARM_SENSOR_UNIT4_TRAP:
			event = decodePduAlarmSensorUnit4Trap(event, snmpPdu);
			break;
		// The partly filled Event is dropped here, so the caller sees the same null as for any
		// other discard.
		default:
			log.info(new StringBuilder("Unsupported trap index (")
					.append(specificTrap).append(") encountered, discarding...").toString());
			return null;
	}
	return event;
}
	/**
	 * Finds unit 1's message text and status among the varbinds, sets the event config ID from
	 * status and sensor type, attaches index params, and returns null if text or status is missing
	 * or unusable.
	 */
	private Event decodePduAlarmSensorUnit1Trap(Event event, PDU snmpPdu) {
		final ThreadLogger log = ThreadLogger.getLogger(getClass());
		// Fixed at 1, so the version test before varBindsToEventParams always passes and params is
		// never left null.
		int snmpVersion = 1;
		int msgStatus = 0;
		if(log.isDebugEnabled()) {
			log.debug(new StringBuilder("decodePduAlarmSensorUnit1Trap: processing snmpv")
				.append(snmpVersion).append(" 'all' trap...").toString());				
			log.debug("decodePduAlarmSensorUnit1Trap: iterating over varbinds...");
		}
		
		String unit1MsgTextVbStr = null;		
		String unit1MsgStatusVbStr = null;		
		
		// When several varbinds match the same column, the last non-empty one wins because each
		// match overwrites the saved string.
		for (VariableBinding vb : snmpPdu.toArray()) {
			if(log.isDebugEnabled())
				log.debug("decodePduAlarmSensorUnit1Trap: processing vb: " + vb.getOid());				
			// Text is checked before status; since the two column prefixes differ in their last
			// arc, a varbind cannot match both.
			if (vb.getOid().startsWith(OID_UNIT1_MSG_TEXT)) {
				// Null or empty values are skipped, so an empty varbind cannot override an earlier
				// non-empty one.
				if ((vb.getVariable() != null) && (vb.getVariable().toString().length() > 0)){
					unit1MsgTextVbStr = vb.getVariable().toString();					
				}
			}
			else if (vb.getOid().startsWith(OID_UNIT1_MSG_STATUS)) {
				if ((vb.getVariable() != null) && (vb.getVariable().toString().length() > 0)){
					unit1MsgStatusVbStr = vb.getVariable().toString();					
				}
			}
		}
		// parseMsgTextString throws on null, so the null check must come first; fewer than three
		// tokens also yields null.
		String typeOfSensorStr = (unit1MsgTextVbStr == null) ? null : parseMsgTextString(unit1MsgTextVbStr);
		// Discards when the sensor type is missing or the status is absent or non-numeric; passing
		// parseMsgStatus here is what keeps the parseInt below from throwing.
		if (typeOfSensorStr == null || parseMsgStatus(unit1MsgStatusVbStr) == null) {
			log.info("decodePduAlarmSensorUnit1Trap: incomplete message text or status, discarding...");
			return null;
		}
    	// Status is parsed a second time here; the value matches the one parseMsgStatus already
    	// accepted.
    	msgStatus = Integer.parseInt(unit1MsgStatusVbStr.trim());
    	
    	log.info(new StringBuilder("Sensor====").append(typeOfSensorStr).append(" ").append("Status===").append(msgStatus).toString());
    	// Status 4 maps to the over-threshold clear names even for a sensor last reported too low,
    	// relying on clearActiveEventsRegardlessOfThresholdTypeAndSeverity returning true.
    	if(msgStatus == TRAP_STATUS_OK){
    		if(typeOfSensorStr.equals("Voltage")){
		      event.setEventConfigId(EventConstants.Name.inletOverVoltageCriticalClear.getConfigId());
    		}
    		else if(typeOfSensorStr.equals("Current")){
    			event.setEventConfigId(EventConstants.Name.inletOverCurrentCriticalClear.getConfigId());
    		} 
    		else if(typeOfSensorStr.equals("Temperature")){
    			event.setEventConfigId(EventConstants.Name.envOverTemperatureCriticalClear.getConfigId());
    		}
    		else if(typeOfSensorStr.equals("Humidity")){
    			event.setEventConfigId(EventConstants.Name.envOverHumidityCriticalClear.getConfigId());
    		}
    	}
    	else if(msgStatus == TRAP_STATUS_TOO_LOW){
    		if(typeOfSensorStr.equals("Voltage")){
      			event.setEventConfigId(EventConstants.Name.inletUnderVoltageCritical.getConfigId());
        		}
        		else if(typeOfSensorStr.equals("Current")){
        			event.setEventConfigId(EventConstants.Name.inletUnderCurrentCritical.getConfigId());
        		} 
        		else if(typeOfSensorStr.equals("Temperature")){
        			event.setEventConfigId(EventConstants.Name.envUnderTemperatureCritical.getConfigId());
        		}
        		else if(typeOfSensorStr.equals("Humidity")){
        			event.setEventConfigId(EventConstants.Name.envUnderHumidityCritical.getConfigId());
        		} 
    	}
    	else if(msgStatus == TRAP_STATUS_TOO_HIGH){
    		if(typeOfSensorStr.equals("Voltage")){
     			event.setEventConfigId(EventConstants.Name.inletOverVoltageCritical.getConfigId());
       		}
       		else if(typeOfSensorStr.equals("Current")){
       			event.setEventConfigId(EventConstants.Name.inletOverCurrentCritical.getConfigId());
       		} 
       		else if(typeOfSensorStr.equals("Temperature")){
       			event.setEventConfigId(EventConstants.Name.envOverTemperatureCritical.getConfigId());
       		}
       		else if(typeOfSensorStr.equals("Humidity")){
       			event.setEventConfigId(EventConstants.Name.envOverHumidityCritical.getConfigId());
       		}  	       	 	
    	}		
		// Adds a proxyIndex param for each unit index OID found in the varbinds, not only this
		// unit's own index column.
		List<EventParam> params = null;
		if (snmpVersion == 1)
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);		
		
		// varBindsToEventParams always returns a list, possibly empty, so this loop does not need
		// a null check.
		for(EventParam eventParam: params) {
			event.addEventParam(eventParam);
		}
		
		return event;
	}

	/**
	 * Same flow as the unit 1 decoder, but matches the unit 2 OID columns and does not log the
	 * sensor and status at info level.
	 */
	private Event decodePduAlarmSensorUnit2Trap(Event event, PDU snmpPdu) {
		final ThreadLogger log = ThreadLogger.getLogger(getClass());
		int snmpVersion = 1;
		int msgStatus = 0;
		if(log.isDebugEnabled()) {
			log.debug(new StringBuilder("decodePduAlarmSensorUnit2Trap: processing snmpv")
				.append(snmpVersion).append(" 'all' trap...").toString());				
			log.debug("decodePduAlarmSensorUnit2Trap: iterating over varbinds...");
		}
		
		String unit2MsgTextVbStr = null;		
		String unit2MsgStatusVbStr = null;		
		
		// Scans every varbind; the last non-empty value under each unit 2 column is the one kept.
		for (VariableBinding vb : snmpPdu.toArray()) {
			if(log.isDebugEnabled())
				log.debug("decodePduAlarmSensorUnit2Trap: processing vb: " + vb.getOid());				
			if (vb.getOid().startsWith(OID_UNIT2_MSG_TEXT)) {
				if ((vb.getVariable() != null) && (vb.getVariable().toString().length() > 0)){
					unit2MsgTextVbStr = vb.getVariable().toString();					
				}
			}
			else if (vb.getOid().startsWith(OID_UNIT2_MSG_STATUS)) {
				if ((vb.getVariable() != null) && (vb.getVariable().toString().length() > 0)){
					unit2MsgStatusVbStr = vb.getVariable().toString();					
				}
			}
		}
		// Text with fewer than three space-separated tokens gives a null sensor type and the trap
		// is discarded.
		String typeOfSensorStr = (unit2MsgTextVbStr == null) ? null : parseMsgTextString(unit2MsgTextVbStr);
		if (typeOfSensorStr == null || parseMsgStatus(unit2MsgStatusVbStr) == null) {
			log.info("decodePduAlarmSensorUnit2Trap: incomplete message text or status, discarding...");
			return null;
		}
    	// Cannot throw, because the guard above already rejected a status that Integer.valueOf
    	// could not parse.
    	msgStatus = Integer.parseInt(unit2MsgStatusVbStr.trim());
    	// Only statuses 4, 7 and 8 set a config ID; each is paired with one of four exact sensor
    	// strings.
    	if(msgStatus == TRAP_STATUS_OK){
    		if(typeOfSensorStr.equals("Voltage")){
		      event.setEventConfigId(EventConstants.Name.inletOverVoltageCriticalClear.getConfigId());
    		}
    		else if(typeOfSensorStr.equals("Current")){
    			event.setEventConfigId(EventConstants.Name.inletOverCurrentCriticalClear.getConfigId());
    		} 
    		else if(typeOfSensorStr.equals("Temperature")){
    			event.setEventConfigId(EventConstants.Name.envOverTemperatureCriticalClear.getConfigId());
    		}
    		else if(typeOfSensorStr.equals("Humidity")){
    			event.setEventConfigId(EventConstants.Name.envOverHumidityCriticalClear.getConfigId());
    		}
    	}
    	else if(msgStatus == TRAP_STATUS_TOO_LOW){
    		if(typeOfSensorStr.equals("Voltage")){
      			event.setEventConfigId(EventConstants.Name.inletUnderVoltageCritical.getConfigId());
        		}
        		else if(typeOfSensorStr.equals("Current")){
        			event.setEventConfigId(EventConstants.Name.inletUnderCurrentCritical.getConfigId());
        		} 
        		else if(typeOfSensorStr.equals("Temperature")){
        			event.setEventConfigId(EventConstants.Name.envUnderTemperatureCritical.getConfigId());
        		}
        		else if(typeOfSensorStr.equals("Humidity")){
        			event.setEventConfigId(EventConstants.Name.envUnderHumidityCritical.getConfigId());
        		} 
    	}
    	else if(msgStatus == TRAP_STATUS_TOO_HIGH){
    		if(typeOfSensorStr.equals("Voltage")){
     			event.setEventConfigId(EventConstants.Name.inletOverVoltageCritical.getConfigId());
       		}
       		else if(typeOfSensorStr.equals("Current")){
       			event.setEventConfigId(EventConstants.Name.inletOverCurrentCritical.getConfigId());
       		} 
       		else if(typeOfSensorStr.equals("Temperature")){
       			event.setEventConfigId(EventConstants.Name.envOverTemperatureCritical.getConfigId());
       		}
       		else if(typeOfSensorStr.equals("Humidity")){
       			event.setEventConfigId(EventConstants.Name.envOverHumidityCritical.getConfigId());
       		}  	       	 	
    	}		
		// The map holds all four unit index OIDs, so a unit 2 trap carrying another unit's index
		// varbind gets a proxyIndex param from it as well.
		List<EventParam> params = null;
		if (snmpVersion == 1)
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);			
		
		
		for(EventParam eventParam: params) {
			event.addEventParam(eventParam);
		}
		
		return event;
	}

	/**
	 * Unit 3 variant of the same decode: collect text and status from the unit 3 columns,
	 * validate, map to a config ID, then attach index params.
	 */
	private Event decodePduAlarmSensorUnit3Trap(Event event, PDU snmpPdu) {
		final ThreadLogger log = ThreadLogger.getLogger(getClass());
		int snmpVersion = 1;
		int msgStatus = 0;
		if(log.isDebugEnabled()) {
			log.debug(new StringBuilder("decodePduAlarmSensorUnit3Trap: processing snmpv")
				.append(snmpVersion).append(" 'all' trap...").toString());				
			log.debug("decodePduAlarmSensorUnit3Trap: iterating over varbinds...");
		}
		
		String unit3MsgTextVbStr = null;		
		String unit3MsgStatusVbStr = null;		
		
		// Varbinds under units 1, 2 or 4 are ignored by this loop, as both tests use unit 3
		// prefixes.
		for (VariableBinding vb : snmpPdu.toArray()) {
			if(log.isDebugEnabled())
				log.debug("decodePduAlarmSensorUnit3Trap: processing vb: " + vb.getOid());				
			if (vb.getOid().startsWith(OID_UNIT3_MSG_TEXT)) {
				if ((vb.getVariable() != null) && (vb.getVariable().toString().length() > 0)){
					unit3MsgTextVbStr = vb.getVariable().toString();					
				}
			}
			else if (vb.getOid().startsWith(OID_UNIT3_MSG_STATUS)) {
				if ((vb.getVariable() != null) && (vb.getVariable().toString().length() > 0)){
					unit3MsgStatusVbStr = vb.getVariable().toString();					
				}
			}
		}
		// For example, text "Sensor Humidity value low" splits into four tokens and yields
		// "Humidity", which selects the humidity config IDs below.
		String typeOfSensorStr = (unit3MsgTextVbStr == null) ? null : parseMsgTextString(unit3MsgTextVbStr);
		if (typeOfSensorStr == null || parseMsgStatus(unit3MsgStatusVbStr) == null) {
			log.info("decodePduAlarmSensorUnit3Trap: incomplete message text or status, discarding...");
			return null;
		}
    	// Leading or trailing spaces in the status are accepted because both parses trim first.
    	msgStatus = Integer.parseInt(unit3MsgStatusVbStr.trim());
    	
    	if(msgStatus == TRAP_STATUS_OK){
    		if(typeOfSensorStr.equals("Voltage")){
		      event.setEventConfigId(EventConstants.Name.inletOverVoltageCriticalClear.getConfigId());
    		}
    		else if(typeOfSensorStr.equals("Current")){
    			event.setEventConfigId(EventConstants.Name.inletOverCurrentCriticalClear.getConfigId());
    		} 
    		else if(typeOfSensorStr.equals("Temperature")){
    			event.setEventConfigId(EventConstants.Name.envOverTemperatureCriticalClear.getConfigId());
    		}
    		else if(typeOfSensorStr.equals("Humidity")){
    			event.setEventConfigId(EventConstants.Name.envOverHumidityCriticalClear.getConfigId());
    		}
    	}
    	else if(msgStatus == TRAP_STATUS_TOO_LOW){
    		if(typeOfSensorStr.equals("Voltage")){
      			event.setEventConfigId(EventConstants.Name.inletUnderVoltageCritical.getConfigId());
        		}
        		else if(typeOfSensorStr.equals("Current")){
        			event.setEventConfigId(EventConstants.Name.inletUnderCurrentCritical.getConfigId());
        		} 
        		else if(typeOfSensorStr.equals("Temperature")){
        			event.setEventConfigId(EventConstants.Name.envUnderTemperatureCritical.getConfigId());
        		}
        		else if(typeOfSensorStr.equals("Humidity")){
        			event.setEventConfigId(EventConstants.Name.envUnderHumidityCritical.getConfigId());
        		} 
    	}
    	else if(msgStatus == TRAP_STATUS_TOO_HIGH){
    		if(typeOfSensorStr.equals("Voltage")){
     			event.setEventConfigId(EventConstants.Name.inletOverVoltageCritical.getConfigId());
       		}
       		else if(typeOfSensorStr.equals("Current")){
       			event.setEventConfigId(EventConstants.Name.inletOverCurrentCritical.getConfigId());
       		} 
       		else if(typeOfSensorStr.equals("Temperature")){
       			event.setEventConfigId(EventConstants.Name.envOverTemperatureCritical.getConfigId());
       		}
       		else if(typeOfSensorStr.equals("Humidity")){
       			event.setEventConfigId(EventConstants.Name.envOverHumidityCritical.getConfigId());
       		}  	       	 	
    	}		
    	
		// Params are gathered from the whole PDU again rather than from the varbinds matched in
		// the loop above.
		List<EventParam> params = null;
		if (snmpVersion == 1)
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		
		
		for(EventParam eventParam: params) {
			event.addEventParam(eventParam);
		}
		
		return event;
	}

	/**
	 * Unit 4 variant; its debug lines reuse the unit 1 method name, so log output alone does not
	 * tell the two decoders apart.
	 */
	private Event decodePduAlarmSensorUnit4Trap(Event event, PDU snmpPdu) {
		final ThreadLogger log = ThreadLogger.getLogger(getClass());
		int snmpVersion = 1;
		int msgStatus = 0;
		if(log.isDebugEnabled()) {
			log.debug(new StringBuilder("decodePduAlarmSensorUnit4Trap: processing snmpv")
				.append(snmpVersion).append(" 'all' trap...").toString());				
			log.debug("decodePduAlarmSensorUnit1Trap: iterating over varbinds...");
		}
		
		String unit4MsgTextVbStr = null;		
		String unit4MsgStatusVbStr = null;		
		
		// Matches only the unit 4 columns; a trap numbered 4 whose varbinds sit under another unit
		// is discarded as incomplete.
		for (VariableBinding vb : snmpPdu.toArray()) {
			if(log.isDebugEnabled())
				log.debug("decodePduAlarmSensorUnit1Trap: processing vb: " + vb.getOid());				
			if (vb.getOid().startsWith(OID_UNIT4_MSG_TEXT)) {
				if ((vb.getVariable() != null) && (vb.getVariable().toString().length() > 0)){
					unit4MsgTextVbStr = vb.getVariable().toString();					
				}
			}
			else if (vb.getOid().startsWith(OID_UNIT4_MSG_STATUS)) {
				if ((vb.getVariable() != null) && (vb.getVariable().toString().length() > 0)){
					unit4MsgStatusVbStr = vb.getVariable().toString();					
				}
			}
		}
		// A non-null text that splits into fewer than three tokens is treated the same as missing
		// text.
		String typeOfSensorStr = (unit4MsgTextVbStr == null) ? null : parseMsgTextString(unit4MsgTextVbStr);
		if (typeOfSensorStr == null || parseMsgStatus(unit4MsgStatusVbStr) == null) {
			log.info("decodePduAlarmSensorUnit4Trap: incomplete message text or status, discarding...");
			return null;
		}
		// Safe from NumberFormatException only because parseMsgStatus succeeded on the same string
		// in the guard.
		msgStatus = Integer.parseInt(unit4MsgStatusVbStr.trim());
    	
    	if(msgStatus == TRAP_STATUS_OK){
    		if(typeOfSensorStr.equals("Voltage")){
		      event.setEventConfigId(EventConstants.Name.inletOverVoltageCriticalClear.getConfigId());
    		}
    		else if(typeOfSensorStr.equals("Current")){
    			event.setEventConfigId(EventConstants.Name.inletOverCurrentCriticalClear.getConfigId());
    		} 
    		else if(typeOfSensorStr.equals("Temperature")){
    			event.setEventConfigId(EventConstants.Name.envOverTemperatureCriticalClear.getConfigId());
    		}
    		else if(typeOfSensorStr.equals("Humidity")){
    			event.setEventConfigId(EventConstants.Name.envOverHumidityCriticalClear.getConfigId());
    		}
    	}
    	else if(msgStatus == TRAP_STATUS_TOO_LOW){
    		if(typeOfSensorStr.equals("Voltage")){
      			event.setEventConfigId(EventConstants.Name.inletUnderVoltageCritical.getConfigId());
        		}
        		else if(typeOfSensorStr.equals("Current")){
        			event.setEventConfigId(EventConstants.Name.inletUnderCurrentCritical.getConfigId());
        		} 
        		else if(typeOfSensorStr.equals("Temperature")){
        			event.setEventConfigId(EventConstants.Name.envUnderTemperatureCritical.getConfigId());
        		}
        		else if(typeOfSensorStr.equals("Humidity")){
        			event.setEventConfigId(EventConstants.Name.envUnderHumidityCritical.getConfigId());
        		} 
    	}
    	else if(msgStatus == TRAP_STATUS_TOO_HIGH){
    		if(typeOfSensorStr.equals("Voltage")){
     			event.setEventConfigId(EventConstants.Name.inletOverVoltageCritical.getConfigId());
       		}
       		else if(typeOfSensorStr.equals("Current")){
       			event.setEventConfigId(EventConstants.Name.inletOverCurrentCritical.getConfigId());
       		} 
       		else if(typeOfSensorStr.equals("Temperature")){
       			event.setEventConfigId(EventConstants.Name.envOverTemperatureCritical.getConfigId());
       		}
       		else if(typeOfSensorStr.equals("Humidity")){
       			event.setEventConfigId(EventConstants.Name.envOverHumidityCritical.getConfigId());
       		}  	       	 	
    	}				
		
		// Each param holds the variable's string form under the proxyIndex key name.
		List<EventParam> params = null;
		if (snmpVersion == 1)
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		
		
		for(EventParam eventParam: params) {
			event.addEventParam(eventParam);
		}
		
		return event;
	}		
	/**
	 * Returns the third token from the end of the text split on single spaces, or null below three
	 * tokens; e.g. "Unit Voltage too high" gives tokens [Unit, Voltage, too, high] and returns
	 * "Voltage".
	 */
	public static String parseMsgTextString(String argsStr) throws IllegalArgumentException {

		// Callers in this class check for null first, so this exception is reached only through
		// outside callers.
		if(argsStr == null)
			throw new IllegalArgumentException("Method does not take null arguments)");

		String delims = " ";
		// Splitting on a single space means two adjacent spaces yield an empty token that counts
		// toward the position, while trailing empty tokens are dropped by String.split.
		String[] tokens = argsStr.split(delims);
		if (tokens.length < 3)
			return null;
		// the sensor type is the third token from the end of the message text
		return tokens[tokens.length-3];
	}

	/**
	 * Returns the trimmed status as an Integer or null, e.g. " 8 " gives 8 and "high" or null
	 * gives null, so decoders can test usability without catching exceptions.
	 */
	private static Integer parseMsgStatus(String statusStr) {
		if (statusStr == null)
			return null;
		try {
			return Integer.valueOf(statusStr.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	/**
	 * Builds one EventParam per mapped OID whose variable is found in the varbinds and has a
	 * non-empty string form; the result is never null and may be empty.
	 */
	private static List<EventParam> varBindsToEventParams(
			VariableBinding[] varbinds, Map<OID, EventConstants.ParamKey> oidToParamMap) {

		List<EventParam> params = new ArrayList<EventParam>();

		//Iterate over each known parameter OID and try to find a corresponding varbind.  Map
		//the varbind to an instance of EventParam
		for (OID oid: oidToParamMap.keySet()) {
			// Map keys are visited in HashMap order, so when several index OIDs are present their
			// params are added in no fixed order.
			Variable variable = SnmpUtils.getVariableFromArray(varbinds, oid);
			// Absent or empty variables produce no param, so a trap without any index varbind
			// still yields an event with no params.
			if ((variable != null) && (variable.toString().length() > 0)){
				EventParam param = new EventParam();				
				// The key is stored as the enum constant's string form, so every param from this
				// map is keyed "proxyIndex".
				param.setParamKey(oidToParamMap.get(oid).toString());
				param.setParamValue(variable.toString());
				params.add(param);
			}
		}
     // A new list is built on each call and the caller copies its entries into the event one by
     // one.
     return params;
	}
}
