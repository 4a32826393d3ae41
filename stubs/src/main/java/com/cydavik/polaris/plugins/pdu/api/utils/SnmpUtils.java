package com.cydavik.polaris.plugins.pdu.api.utils;

import com.cydavik.polaris.plugins.pdu.api.data.Credentials;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * Stand-in for the host's SNMP helper: sends community-based requests through the given SNMP4J
 * session. The agent's UDP port is 161 unless the system property snmp.port names another.
 */
public class SnmpUtils {
	private static final long TIMEOUT_MILLIS = 1000;
	private static final int RETRIES = 1;

	private final Snmp m_snmp;

	public SnmpUtils(Snmp snmp) {
		m_snmp = snmp;
	}

	/**
	 * Sends one request and names each answer by the name of the binding that asked for it.
	 */
	public Map<String, String> collectScalarData(String ipAddress, Credentials credentials, VariableBinding[] varbinds,
			Map<VariableBinding, String> names, int pduType, boolean useSnmpV1) throws SnmpProtocolException {
		List<VariableBinding> answers = collectScalarData(ipAddress, credentials, varbinds, pduType, useSnmpV1);
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < varbinds.length; i++) {
			values.put(names.get(varbinds[i]), answers.get(i).getVariable().toString());
		}
		return values;
	}

	/**
	 * Sends one request of the given SNMP4J PDU type (SNMPv1, or else v2c) with the credentials' user
	 * name as community.
	 *
	 * @return the answer's bindings, in the order asked
	 * @throws SnmpProtocolException on no answer or an error status
	 */
	public List<VariableBinding> collectScalarData(String ipAddress, Credentials credentials, VariableBinding[] varbinds,
			int pduType, boolean useSnmpV1) throws SnmpProtocolException {
		CommunityTarget<UdpAddress> target = new CommunityTarget<>(
				new UdpAddress(ipAddress + "/" + Integer.getInteger("snmp.port", 161)),
				new OctetString(credentials.getUserName()));
		target.setVersion(useSnmpV1 ? SnmpConstants.version1 : SnmpConstants.version2c);
		target.setTimeout(TIMEOUT_MILLIS);
		target.setRetries(RETRIES);
		PDU request = useSnmpV1 ? new PDUv1() : new PDU();
		request.setType(pduType);
		request.addAll(varbinds);
		PDU response;
		try {
			response = m_snmp.send(request, target).getResponse();
		} catch (IOException e) {
			throw new SnmpProtocolException("Request to " + ipAddress + " failed: " + e.getMessage());
		}
		if (response == null) {
			throw new SnmpProtocolException("No answer from " + ipAddress);
		}
		if (response.getErrorStatus() != PDU.noError) {
			throw new SnmpProtocolException("Error from " + ipAddress + ": " + response.getErrorStatusText()
					+ " at binding " + response.getErrorIndex());
		}
		return new ArrayList<VariableBinding>(response.getVariableBindings());
	}

	/**
	 * @return the variable of the first binding whose OID starts with the given OID, or null
	 */
	public static Variable getVariableFromArray(VariableBinding[] varbinds, OID oid) {
		for (VariableBinding varbind : varbinds) {
			if (varbind.getOid().startsWith(oid)) {
				return varbind.getVariable();
			}
		}
		return null;
	}
}
