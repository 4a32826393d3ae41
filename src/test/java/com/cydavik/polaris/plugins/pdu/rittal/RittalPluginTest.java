/*
 * Tests the Rittal plug-in's discovery, polling, trap conversion and capabilities against a local
 * SNMP agent that answers from lines of OID, type and value. startPlugin picks a free loopback UDP
 * port, publishes it through the snmp.port system property and starts the Activator once for the
 * whole class, so every Discovery, Poller and Trap made in a test talks to that one port. Each
 * test opens a DeviceAgent in try-with-resources only for the span that needs answers, and tests
 * with no agent open cover the no-answer paths. Credentials go into the shared account store
 * through unit() and stay there for later tests, keyed by IP address and proxy index.
 */
package com.cydavik.polaris.plugins.pdu.rittal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydavik.polaris.data.db.event.Event;
import com.cydavik.polaris.data.db.event.EventConfig;
import com.cydavik.polaris.data.db.event.EventConstants.Name;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbe;
import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.Meter;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseTypes;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory.AccountType;
import com.cydavik.polaris.plugins.pdu.api.data.Constants.DiscoverStatusEnum;
import com.cydavik.polaris.plugins.pdu.api.data.Constants.PollStatusEnum;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

import standin.DeviceAgent;

/**
 * Drives the plug-in's jobs as the host joins them: the Activator started, credentials in the
 * host's store, and the device stand-in answering on 127.0.0.1 at the port the snmp.port setting
 * names.
 */
class RittalPluginTest {
	/**
	 * A relative path, resolved against the working directory, so the tests find this file only
	 * when run from the directory that holds stubs/.
	 */
	private static final Path UNIT_DATA = Paths.get("stubs/rittal-unit.txt");
	/**
	 * Passed to discover as the expected system object id, and served as the device's own
	 * sysObjectID in the one-word test.
	 */
	private static final String RITTAL_SYS_OBJECT_ID = "1.3.6.1.4.1.2606.4.2.1";

	/**
	 * Written once in startPlugin before the Activator starts; every DeviceAgent binds to it.
	 */
	private static int s_port;
	private static Activator s_activator;

	@TempDir
	Path m_tempDir;

	@BeforeAll
	static void startPlugin() throws Exception {
		// Binding port 0 lets the system choose a free port. The socket is closed at once so that
		// DeviceAgent can bind the same port later; only the number is kept.
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			s_port = socket.getLocalPort();
		}
		// Set ahead of start(), as the class comment says the plug-in reaches the device at the
		// port this setting names.
		System.setProperty("snmp.port", Integer.toString(s_port));
		s_activator = new Activator();
		// Started once for the whole class, so plug-in state is shared by all tests and ends only
		// in stopPlugin.
		s_activator.start(null);
	}

	@AfterAll
	static void stopPlugin() throws Exception {
		s_activator.stop(null);
	}

	/**
	 * Uses the community "public", the same one unit() stores, so the plug-in's requests match
	 * what the agent accepts. Nothing answers once the caller closes the agent.
	 */
	private static DeviceAgent device(Path data) throws Exception {
		return new DeviceAgent(data, s_port, "public");
	}

	private DeviceAgent device(String... lines) throws Exception {
		// Files.write with no options creates or truncates device.txt in this test's temporary
		// directory, so a second call in the same test replaces the earlier lines.
		return device(Files.write(m_tempDir.resolve("device.txt"), List.of(lines)));
	}

	/** An identity of the unit at the given proxy index, with SNMPv1 credentials stored for it. */
	private static Identity unit(int proxyIndex, String modelName) {
		Identity identity = new Identity(100 + proxyIndex, "127.0.0.1", proxyIndex, modelName);
		// The store keys on type, IP address and proxy index, so a later call for the same index
		// replaces the entry. unit(0) stores valid credentials too, which lets the below-one tests
		// get past the credential check to the proxy index check.
		AbstractAccountFactory.getInstance().setCredentials(AccountType.SNMP, identity, new Credentials("public"));
		return identity;
	}

	private static double reading(Meter meter) {
		// Fails the test when the meter is unavailable; otherwise only the first reading is
		// returned, and an empty list throws IndexOutOfBoundsException.
		assertTrue(meter.isAvailable());
		return meter.getReadingValues().get(0).getValue();
	}

	/**
	 * Builds an SNMPv1 enterprise-specific trap. specificTrap and unit are separate so a test can
	 * make them disagree, and a null status leaves out the third binding.
	 */
	private static PDUv1 trap(int specificTrap, int unit, String text, Integer status) {
		PDUv1 pdu = new PDUv1();
		pdu.setType(PDU.V1TRAP);
		pdu.setEnterprise(new OID("1.3.6.1.4.1.2606.4"));
		pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		pdu.setSpecificTrap(specificTrap);
		// The table's arc is unit + 2: unit 1 gives ...2606.4.2.3.7.2.1., so its unit binding is
		// ...2.3.7.2.1.1.1 with value 1.
		String messageTable = "1.3.6.1.4.1.2606.4.2." + (unit + 2) + ".7.2.1.";
		pdu.add(new VariableBinding(new OID(messageTable + "1.1"), new Integer32(unit)));
		pdu.add(new VariableBinding(new OID(messageTable + "2.1"), new OctetString(text)));
		if (status != null) {
			pdu.add(new VariableBinding(new OID(messageTable + "3.1"), new Integer32(status)));
		}
		return pdu;
	}

	@Test
	void discoveryFindsTheUnitAndTakesTheModelFromSysDescr() throws Exception {
		try (DeviceAgent agent = device(UNIT_DATA)) {
			// unit(1, null) carries no model name, so the model asserted below can only come from
			// the device's answer.
			DiscoverResults results = new Discovery().discover(unit(1, null), RITTAL_SYS_OBJECT_ID);

			assertEquals(DiscoverStatusEnum.Success, results.getStatus());
			assertTrue(results.isSuccess());
			assertEquals("StandinUnit", results.getModelName());
			assertEquals(OperationalStatusTypes.OK, results.getOperationalStatus());
		}
	}

	@Test
	void pollOfMeteredPortBuildsAnInletFromPowerVoltageAndCurrent() throws Exception {
		try (DeviceAgent agent = device(UNIT_DATA)) {
			// Proxy index 1 selects the metered port. The test expects one inlet with total power
			// and three poles, each with its own voltage and current.
			PollResults results = new Poller().doPoll(unit(1, "StandinUnit"));

			assertEquals(PollStatusEnum.Success, results.getPollStatus());
			PduDescriptor descriptor = results.getPduDescriptor();
			assertEquals("Rittal", descriptor.getUnit().getManufacturer());
			assertEquals("StandinUnit", descriptor.getUnit().getModel());
			assertEquals(OperationalStatusTypes.OK, descriptor.getUnit().getOperationalStatus());
			assertEquals("rack-a1-power", descriptor.getUnit().getName());
			assertEquals("6.21", descriptor.getUnit().getFirmwareRevision());
			assertEquals(1, descriptor.getUnit().getProxyIndex());
			assertEquals(PhaseTypes.THREE_PHASE, descriptor.getUnit().getPhase());
			assertEquals(1, descriptor.getInlets().getInletCount());
			Inlet inlet = descriptor.getInlets().getInlets().get(0);
			assertEquals(3500.0, reading(inlet.getMeters().getActivePowerMeter()), 1e-9);
			double[] volts = { 230.1, 229.8, 230.5 };
			double[] amps = { 5.2, 4.8, 6.1 };
			// getPole takes a 0-based index while ordinals are 1-based, so pole 0 must report
			// ordinal 1.
			for (int pole = 0; pole < 3; pole++) {
				assertEquals(pole + 1, inlet.getPoles().getPole(pole).getOrdinal());
				assertEquals(volts[pole], reading(inlet.getPoles().getPole(pole).getMeters().getVoltageMeter()), 1e-9);
				assertEquals(amps[pole], reading(inlet.getPoles().getPole(pole).getMeters().getCurrentMeter()), 1e-9);
			}
			// A metered port gets no probe container at all: null, not an empty list.
			assertNull(descriptor.getEnvironmentalProbes());
		}
	}

	@Test
	void pollOfIoPortMakesAProbeOfEachTemperatureSensorOnly() throws Exception {
		try (DeviceAgent agent = device(UNIT_DATA)) {
			// Proxy index 2 selects the IO port. The probes expected are labelled 1 and 3 with
			// ordinals 1 and 2, so the ordinal counts only the probes kept while the label keeps
			// the sensor's own index; the sensor between them becomes no probe.
			PollResults results = new Poller().doPoll(unit(2, "StandinUnit"));

			assertEquals(PollStatusEnum.Success, results.getPollStatus());
			PduDescriptor descriptor = results.getPduDescriptor();
			// An IO port gets no inlet container, mirroring the null probe container of the
			// metered port.
			assertNull(descriptor.getInlets());
			List<EnvironmentalProbe> probes = descriptor.getEnvironmentalProbes().getEnvironmentalProbes();
			assertEquals(2, probes.size());
			assertEquals(1, probes.get(0).getOrdinal());
			assertEquals("1", probes.get(0).getLabel());
			assertEquals("Temperature Front", probes.get(0).getName());
			assertEquals(23.0, reading(probes.get(0).getMeters().getTemperatureMeter()), 1e-9);
			assertEquals(2, probes.get(1).getOrdinal());
			assertEquals("3", probes.get(1).getLabel());
			assertEquals(27.0, reading(probes.get(1).getMeters().getTemperatureMeter()), 1e-9);
		}
	}

	@Test
	void pollWithNoDeviceAnsweringOrAMissingSensorReportsTheUnitAsLostComm() throws Exception {
		// No agent is open here, so nothing answers. The poll itself still reports Success, but
		// the unit is LOSTCOMM, keeps the IP address and proxy index of the identity, and has no
		// inlets.
		PollResults results = new Poller().doPoll(unit(1, "StandinUnit"));

		assertEquals(PollStatusEnum.Success, results.getPollStatus());
		assertEquals(OperationalStatusTypes.LOSTCOMM, results.getPduDescriptor().getUnit().getOperationalStatus());
		assertEquals("127.0.0.1", results.getPduDescriptor().getUnit().getIpAddress());
		assertEquals(1, results.getPduDescriptor().getUnit().getProxyIndex());
		assertNull(results.getPduDescriptor().getInlets());

		// The IO unit on port 2 still lists 3 sensors, but its rows for sensor 2 are gone.
		try (DeviceAgent agent = device(Files.readAllLines(UNIT_DATA).stream()
				.filter(line -> !line.matches("1\\.3\\.6\\.1\\.4\\.1\\.2606\\.4\\.2\\.4\\.[0-9.]*\\.2 .*"))
				.toArray(String[]::new))) {
			// The filter drops every line whose OID lies under ...2606.4.2.4. and ends in .2
			// before the space, the arc 4 matching the unit + 2 rule in trap() for port 2. With
			// one listed sensor unreadable, the whole poll is reported LOSTCOMM with no probes,
			// not a shorter probe list.
			PollResults missingSensor = new Poller().doPoll(unit(2, "StandinUnit"));

			assertEquals(PollStatusEnum.Success, missingSensor.getPollStatus());
			assertEquals(OperationalStatusTypes.LOSTCOMM, missingSensor.getPduDescriptor().getUnit().getOperationalStatus());
			assertNull(missingSensor.getPduDescriptor().getEnvironmentalProbes());
		}
	}

	@Test
	void v1TrapBecomesAnEventWithConfigIdFromTextAndStatus() throws Exception {
		Identity identity = unit(1, "StandinUnit");
		// The expected trap OID is the enterprise OID with the specific trap number appended:
		// ...2606.4 and 1 give ...2606.4.1. The word Voltage with status 8 selects
		// inletOverVoltageCritical. The proxyIndex value is "1", and here the specific trap number
		// and the unit binding agree.
		Event event = new Trap().trapToEvent(identity, trap(1, 1, "Unit1 Sensor 2 Voltage Too High", 8));

		assertEquals("1.3.6.1.4.1.2606.4.1", event.getTrapOid());
		assertEquals(identity.getPduHandle(), event.getPduId());
		assertEquals(Name.inletOverVoltageCritical.getConfigId(), event.getEventConfigId());
		assertEquals(1, event.getEventParams().size());
		assertEquals("proxyIndex", event.getEventParams().get(0).getParamKey());
		assertEquals("1", event.getEventParams().get(0).getParamValue());
	}

	@Test
	void capabilitiesAreAllOffAndMetaDataTakesTheStartedSession() throws Exception {
		Identity identity = unit(1, "StandinUnit");
		Capabilities capabilities = new Capabilities();

		// Only constructed: the test passes if construction succeeds with the Activator already
		// started, and nothing is asserted on the object.
		new MetaData();
		// A single assertFalse over the whole chain, so a failure does not say which capability
		// answered true.
		assertFalse(capabilities.supportsSingleSignOn(identity) || capabilities.supportsFirmwareUpgrades(identity)
				|| capabilities.supportsBulkConfiguration(identity) || capabilities.supportsOutletPowerControl(identity)
				|| capabilities.supportsOutletRenaming(identity) || capabilities.supportsReadingsOnlyPoll(identity)
				|| capabilities.supportsDataLogging(identity) || capabilities.supportsEnvironmentalSensorRenaming(identity)
				|| capabilities.supportsAdminCredentialCheck(identity)
				|| capabilities.supportsInletLevelCurrentAndVoltage(identity));
	}

	@Test
	void discoveryFailsWithoutUsableCredentialsOrProxyIndex() {
		Discovery discovery = new Discovery();
		// Nothing is stored for index 9, so its credential lookup finds nothing. Index 8 has a
		// Credentials with a null community. Both must give Failed_NoCredentials and NOAUTH.
		Identity noCredentials = new Identity(9, "127.0.0.1", 9, null);
		Identity nullCommunity = new Identity(8, "127.0.0.1", 8, null);
		AbstractAccountFactory.getInstance().setCredentials(AccountType.SNMP, nullCommunity, new Credentials(null));

		for (Identity identity : new Identity[] { noCredentials, nullCommunity }) {
			DiscoverResults results = discovery.discover(identity, RITTAL_SYS_OBJECT_ID);
			assertEquals(DiscoverStatusEnum.Failed_NoCredentials, results.getStatus());
			assertEquals(OperationalStatusTypes.NOAUTH, results.getOperationalStatus());
		}
		// Credentials are valid here, so the failure comes from proxy index 0 being below one. The
		// test expects Failed and NOCONTACT even though no agent is running.
		DiscoverResults belowOne = discovery.discover(unit(0, null), RITTAL_SYS_OBJECT_ID);
		assertEquals(DiscoverStatusEnum.Failed, belowOne.getStatus());
		assertEquals(OperationalStatusTypes.NOCONTACT, belowOne.getOperationalStatus());
	}

	@Test
	void discoveryFailsOnNoAnswerOtherVendorOrNoModelWord() throws Exception {
		Discovery discovery = new Discovery();
		// No agent is open, so the device does not answer: Failed with NOCONTACT.
		DiscoverResults noAnswer = discovery.discover(unit(1, null), RITTAL_SYS_OBJECT_ID);
		assertEquals(DiscoverStatusEnum.Failed, noAnswer.getStatus());
		assertEquals(OperationalStatusTypes.NOCONTACT, noAnswer.getOperationalStatus());

		assertFalse(discovery.supportsSystemObjectId("1.3.6.1.4.1.8072.3.2.10"));
		// The device answers with another vendor's sysObjectID while discover is still given
		// Rittal's. The status is Failed, but the operational status is OK because the device did
		// answer.
		try (DeviceAgent agent = device("1.3.6.1.2.1.1.1.0 STRING Other Switch 1.0",
				"1.3.6.1.2.1.1.2.0 OID 1.3.6.1.4.1.8072.3.2.10")) {
			DiscoverResults otherVendor = discovery.discover(unit(1, null), RITTAL_SYS_OBJECT_ID);
			assertEquals(DiscoverStatusEnum.Failed, otherVendor.getStatus());
			assertEquals(OperationalStatusTypes.OK, otherVendor.getOperationalStatus());
		}
		// A sysDescr of a single word yields no model name, so discovery fails even though the
		// sysObjectID matches; the reachable device is still OK.
		try (DeviceAgent agent = device("1.3.6.1.2.1.1.1.0 STRING Rittal",
				"1.3.6.1.2.1.1.2.0 OID " + RITTAL_SYS_OBJECT_ID)) {
			DiscoverResults oneWord = discovery.discover(unit(1, null), RITTAL_SYS_OBJECT_ID);
			assertEquals(DiscoverStatusEnum.Failed, oneWord.getStatus());
			assertNull(oneWord.getModelName());
			assertEquals(OperationalStatusTypes.OK, oneWord.getOperationalStatus());
		}
	}

	@Test
	void pollFailsWithoutModelNameCredentialsOrValidProxyIndex() throws Exception {
		Poller poller = new Poller();
		// With a null model name the poll fails with no agent running, so the check comes before
		// any contact.
		assertEquals(PollStatusEnum.Failed, poller.doPoll(unit(1, null)).getPollStatus());
		assertEquals(PollStatusEnum.Failed_NoCredentials,
				poller.doPoll(new Identity(9, "127.0.0.1", 9, "StandinUnit")).getPollStatus());
		try (DeviceAgent agent = device(UNIT_DATA)) {
			// Even with an agent answering, index 0 fails with UNKNOWN, and the out-of-range index
			// is not copied into the descriptor.
			PollResults belowOne = poller.doPoll(unit(0, "StandinUnit"));
			assertEquals(PollStatusEnum.Failed, belowOne.getPollStatus());
			assertEquals(OperationalStatusTypes.UNKNOWN, belowOne.getPduDescriptor().getUnit().getOperationalStatus());
			assertNull(belowOne.getPduDescriptor().getUnit().getProxyIndex());

			// A null proxy index gets its own store key, separate from index 8's null-community
			// entry. The poll fails, but the IP address is still copied.
			Identity noProxyIndex = new Identity(8, "127.0.0.1", null, "StandinUnit");
			AbstractAccountFactory.getInstance().setCredentials(AccountType.SNMP, noProxyIndex, new Credentials("public"));
			PollResults missing = poller.doPoll(noProxyIndex);
			assertEquals(PollStatusEnum.Failed, missing.getPollStatus());
			assertEquals(OperationalStatusTypes.UNKNOWN, missing.getPduDescriptor().getUnit().getOperationalStatus());
			assertEquals("127.0.0.1", missing.getPduDescriptor().getUnit().getIpAddress());
		}
	}

	@Test
	void eachUnitsTrapMapsSensorWordAndStatusToItsEvent() throws Exception {
		Trap trap = new Trap();
		Identity identity = unit(1, "StandinUnit");
		// Each row holds the sensor word, the status and the expected event name. Status 4 gives
		// the over clear, 7 the under alarm and 8 the over alarm. Status 5 gives a null config id,
		// yet an event is still returned, since its params are read below.
		Object[][] cases = { { "Voltage", 4, Name.inletOverVoltageCriticalClear },
				{ "Current", 7, Name.inletUnderCurrentCritical }, { "Current", 8, Name.inletOverCurrentCritical },
				{ "Temperature", 4, Name.envOverTemperatureCriticalClear },
				{ "Temperature", 7, Name.envUnderTemperatureCritical },
				{ "Humidity", 8, Name.envOverHumidityCritical }, { "Humidity", 5, null } };
		// Each unit from 1 to 4 uses the same number for the specific trap and the unit binding,
		// so the message table arc moves with it: unit 4 uses ...4.2.6.
		for (int unit = 1; unit <= 4; unit++) {
			for (Object[] c : cases) {
				Event event = trap.trapToEvent(identity, trap(unit, unit, "Unit Sensor 3 " + c[0] + " Alarm Raised", (Integer) c[1]));
				String which = "unit " + unit + ", " + c[0] + ", status " + c[1];
				assertEquals(c[2] == null ? null : ((Name) c[2]).getConfigId(), event.getEventConfigId(), which);
				assertEquals(String.valueOf(unit), event.getEventParams().get(0).getParamValue(), which);
			}
		}
		// The OK status's over-threshold clear must also clear an active under-threshold alarm.
		assertTrue(trap.clearActiveEventsRegardlessOfThresholdTypeAndSeverity(new EventConfig()));
	}

	@Test
	void trapsThatCannotBeConvertedAreDiscarded() throws Exception {
		Trap trap = new Trap();
		Identity identity = unit(1, "StandinUnit");
		// Specific trap 5 lies outside units 1 to 4, so nothing is converted.
		assertNull(trap.trapToEvent(identity, trap(5, 1, "Unit1 Sensor 2 Voltage Too High", 8)));
		// With no status binding, the trap gives no event.
		assertNull(trap.trapToEvent(identity, trap(1, 1, "Unit1 Sensor 2 Voltage Too High", null)));
		// The text has no sensor word to match, so no event.
		assertNull(trap.trapToEvent(identity, trap(1, 1, "Too High", 8)));
		// Specific trap 2 with bindings under unit 1's table: the mismatch gives null.
		assertNull(trap.trapToEvent(identity, trap(2, 1, "Unit1 Sensor 2 Voltage Too High", 8)));
		// Even an empty v2 trap PDU must give null, as only V1TRAP is converted.
		PDU v2Trap = new PDU();
		v2Trap.setType(PDU.TRAP);
		assertNull(trap.trapToEvent(identity, v2Trap));
	}
}
