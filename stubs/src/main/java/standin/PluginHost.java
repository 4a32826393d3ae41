package standin;

import com.cydavik.polaris.data.db.event.Event;
import com.cydavik.polaris.data.db.event.EventConfig;
import com.cydavik.polaris.data.db.event.EventConstants;
import com.cydavik.polaris.data.db.event.EventParam;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbe;
import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.InletPoleMeters;
import com.cydavik.polaris.data.pdudescriptor.Meter;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.Property;
import com.cydavik.polaris.data.pdudescriptor.Unit;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.rittal.Activator;
import com.cydavik.polaris.plugins.pdu.rittal.Capabilities;
import com.cydavik.polaris.plugins.pdu.rittal.Discovery;
import com.cydavik.polaris.plugins.pdu.rittal.MetaData;
import com.cydavik.polaris.plugins.pdu.rittal.Poller;
import com.cydavik.polaris.plugins.pdu.rittal.Trap;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in for the power-management host that loads the plug-in: it does the host's part of each
 * job (start, credentials, discovery, poll, capabilities, traps, stop) and prints what the plug-in
 * answers.
 * <p>
 * Run: PluginHost ADDRESS PROXY_INDEX COMMUNITY [TRAP_PORT]; the device's SNMP port is the system
 * property snmp.port (161 by default).
 */
public class PluginHost {

	public static void main(String[] args) throws Exception {
		String address = args[0];
		int proxyIndex = Integer.parseInt(args[1]);
		Activator activator = new Activator();
		// Starts the activator with a null BundleContext, unlike an OSGi framework, which always
		// hands the bundle's own context to start and to stop; so activator code that uses its
		// context fails here and works under OSGi.
		activator.start(null);
		try {
			Identity identity = new Identity(1, address, proxyIndex, null);
			Credentials credentials = new Credentials(args[2]);
			AbstractAccountFactory.getInstance().setCredentials(AccountFactory.AccountType.SNMP, identity, credentials);

			String sysObjectId = "";
			try {
				sysObjectId = new SnmpUtils(activator.getSnmpSessionManager().getSnmpSession()).collectScalarData(address,
						credentials, new VariableBinding[] { new VariableBinding(new OID("1.3.6.1.2.1.1.2")) }, PDU.GETNEXT,
						true).get(0).getVariable().toString();
			} catch (SnmpProtocolException e) {
				System.out.println("sysObjectID not read: " + e.getMessage());
			}
			Discovery discovery = new Discovery();
			System.out.println("sysObjectID: " + sysObjectId);
			System.out.println("requiresSnmpProtocol: " + discovery.requiresSnmpProtocol());
			System.out.println("supportsSystemObjectId: " + discovery.supportsSystemObjectId(sysObjectId));
			DiscoverResults discovered = discovery.discover(identity, sysObjectId);
			System.out.println("Discovery: status " + discovered.getStatus() + ", success " + discovered.isSuccess()
					+ ", model " + discovered.getModelName() + ", operational status " + discovered.getOperationalStatus());

			if (discovered.isSuccess()) {
				identity = new Identity(1, address, proxyIndex, discovered.getModelName());
				printPoll(new Poller().doPoll(identity));
			}

			new MetaData();
			Capabilities capabilities = new Capabilities();
			System.out.println("Capabilities: singleSignOn " + capabilities.supportsSingleSignOn(identity)
					+ ", firmwareUpgrades " + capabilities.supportsFirmwareUpgrades(identity)
					+ ", bulkConfiguration " + capabilities.supportsBulkConfiguration(identity)
					+ ", outletPowerControl " + capabilities.supportsOutletPowerControl(identity)
					+ ", outletRenaming " + capabilities.supportsOutletRenaming(identity)
					+ ", readingsOnlyPoll " + capabilities.supportsReadingsOnlyPoll(identity)
					+ ", dataLogging " + capabilities.supportsDataLogging(identity)
					+ ", environmentalSensorRenaming " + capabilities.supportsEnvironmentalSensorRenaming(identity)
					+ ", adminCredentialCheck " + capabilities.supportsAdminCredentialCheck(identity)
					+ ", inletLevelCurrentAndVoltage " + capabilities.supportsInletLevelCurrentAndVoltage(identity));

			if (args.length > 3) {
				listenForTraps(identity, Integer.parseInt(args[3]));
			}
		} finally {
			activator.stop(null);
		}
	}

	private static void printPoll(PollResults polled) {
		System.out.println("Poll: status " + polled.getPollStatus());
		PduDescriptor descriptor = polled.getPduDescriptor();
		if (descriptor == null) {
			return;
		}
		Unit unit = descriptor.getUnit();
		System.out.println("  Unit: manufacturer " + unit.getManufacturer() + ", model " + unit.getModel() + ", name "
				+ unit.getName() + ", contact " + unit.getContact() + ", location " + unit.getLocation() + ", firmware "
				+ unit.getFirmwareRevision() + ", operational status " + unit.getOperationalStatus() + ", phase "
				+ unit.getPhase() + ", poll time " + descriptor.getPollTime());
		for (Property property : unit.getProperty()) {
			System.out.println("  Property " + property.getName() + " = " + property.getValue());
		}
		if (descriptor.getInlets() != null) {
			for (Inlet inlet : descriptor.getInlets().getInlets()) {
				System.out.println("  Inlet " + inlet.getOrdinal() + " (" + inlet.getLabel() + "): active power "
						+ reading(inlet.getMeters().getActivePowerMeter()) + " W");
				for (int pole = 0; pole < inlet.getPoles().getPoleCount(); pole++) {
					InletPoleMeters meters = inlet.getPoles().getPole(pole).getMeters();
					System.out.println("    Pole " + inlet.getPoles().getPole(pole).getOrdinal() + ": voltage "
							+ reading(meters.getVoltageMeter()) + " V, current " + reading(meters.getCurrentMeter()) + " A");
				}
			}
		}
		if (descriptor.getEnvironmentalProbes() != null) {
			for (EnvironmentalProbe probe : descriptor.getEnvironmentalProbes().getEnvironmentalProbes()) {
				System.out.println("  Probe " + probe.getOrdinal() + " (label " + probe.getLabel() + ", " + probe.getName()
						+ "): temperature " + reading(probe.getMeters().getTemperatureMeter()));
			}
		}
	}

	private static String reading(Meter meter) {
		return meter == null || meter.getReadingValues().isEmpty() ? "-"
				: String.valueOf(meter.getReadingValues().get(0).getValue());
	}

	private static void listenForTraps(Identity identity, int port) throws Exception {
		Trap trap = new Trap();
		Snmp trapSession = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port)));
		trapSession.addCommandResponder(new CommandResponder() {
			@Override
			public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
				try {
					printEvent(trap, trap.trapToEvent(identity, event.getPDU()));
				} catch (Exception e) {
					System.out.println("Trap not converted: " + e);
				}
			}
		});
		trapSession.listen();
		System.out.println("Listening for traps on 127.0.0.1/" + port + "; press Enter to stop");
		new BufferedReader(new InputStreamReader(System.in)).readLine();
		trapSession.close();
	}

	private static void printEvent(Trap trap, Event event) {
		if (event == null) {
			System.out.println("Trap discarded");
			return;
		}
		String configName = null;
		for (EventConstants.Name name : EventConstants.Name.values()) {
			if (event.getEventConfigId() != null && name.getConfigId() == event.getEventConfigId()) {
				configName = name.name();
			}
		}
		StringBuilder params = new StringBuilder();
		for (EventParam param : event.getEventParams()) {
			params.append(' ').append(param.getParamKey()).append('=').append(param.getParamValue());
		}
		System.out.println("Event: trap " + event.getTrapOid() + ", PDU id " + event.getPduId() + ", source "
				+ event.getSource() + ", config id " + event.getEventConfigId() + " (" + configName + "), parameters:"
				+ params);
		if (configName != null && configName.endsWith("Clear")) {
			System.out.println("  Clears active events regardless of threshold type and severity: "
					+ trap.clearActiveEventsRegardlessOfThresholdTypeAndSeverity(new EventConfig()));
		}
	}
}
