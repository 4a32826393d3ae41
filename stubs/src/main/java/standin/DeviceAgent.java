package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in for a Rittal device: a small SNMPv1 agent on a UDP port of 127.0.0.1 that answers GET
 * and GETNEXT from a data file of "OID TYPE VALUE" lines (TYPE is INTEGER, STRING or OID; lines
 * starting with # are comments). An unknown OID gets noSuchName; a wrong community gets no answer.
 * <p>
 * Run: DeviceAgent DATA_FILE PORT [COMMUNITY], community "public" by default; it answers until
 * stopped.
 */
public class DeviceAgent implements CommandResponder, AutoCloseable {
	private final TreeMap<OID, Variable> m_values = new TreeMap<OID, Variable>();
	private final OctetString m_community;
	private final Snmp m_snmp;

	public DeviceAgent(Path dataFile, int port, String community) throws IOException {
		for (String line : Files.readAllLines(dataFile)) {
			String[] fields = line.trim().split("\\s+", 3);
			if (fields.length == 3 && !fields[0].startsWith("#")) {
				m_values.put(new OID(fields[0]), toVariable(fields[1], fields[2]));
			}
		}
		m_community = new OctetString(community);
		m_snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port)));
		m_snmp.addCommandResponder(this);
		m_snmp.listen();
	}

	private static Variable toVariable(String type, String value) {
		switch (type) {
		case "INTEGER":
			return new Integer32(Integer.parseInt(value));
		case "STRING":
			return new OctetString(value);
		case "OID":
			return new OID(value);
		default:
			throw new IllegalArgumentException("Unknown type " + type + " in the device data file");
		}
	}

	@Override
	public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
		PDU request = event.getPDU();
		if (request == null || event.getMessageProcessingModel() != MessageProcessingModel.MPv1
				|| !m_community.equals(new OctetString(event.getSecurityName()))
				|| (request.getType() != PDU.GET && request.getType() != PDU.GETNEXT)) {
			return;
		}
		event.setProcessed(true);
		PDUv1 response = new PDUv1();
		response.setType(PDU.RESPONSE);
		for (int i = 0; i < request.size(); i++) {
			OID asked = request.get(i).getOid();
			OID found = request.getType() == PDU.GETNEXT ? m_values.higherKey(asked)
					: (m_values.containsKey(asked) ? asked : null);
			if (found == null) {
				// As an SNMPv1 agent does, the error answer carries the request's own bindings.
				response.clear();
				response.addAll(request.toArray());
				response.setErrorStatus(PDU.noSuchName);
				response.setErrorIndex(i + 1);
				break;
			}
			response.add(new VariableBinding(found, m_values.get(found)));
		}
		response.setRequestID(request.getRequestID());
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
					event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
					event.getStateReference(), new StatusInformation());
		} catch (MessageException e) {
			System.err.println("DeviceAgent: could not answer: " + e.getMessage());
		}
	}

	@Override
	public void close() throws IOException {
		m_snmp.close();
	}

	public static void main(String[] args) throws Exception {
		try (DeviceAgent agent = new DeviceAgent(Paths.get(args[0]), Integer.parseInt(args[1]),
				args.length > 2 ? args[2] : "public")) {
			System.out.println("Device stand-in answering on 127.0.0.1/" + args[1] + " from " + args[0]);
			Thread.currentThread().join();
		}
	}
}
