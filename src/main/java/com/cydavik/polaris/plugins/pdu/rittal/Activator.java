/*
 * Starts and stops the plug-in's SNMP support as the OSGi bundle starts and stops, and publishes
 * the started instance through a static accessor that MetaData uses to reach the SNMP session
 * manager. Each life-cycle method pushes a thread log prefix for its messages and pops it in a
 * finally block.
 */
package com.cydavik.polaris.plugins.pdu.rittal;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.core.AbstractSnmpActivator;

import org.osgi.framework.BundleContext;

/**
 * The Activator class controls the plug-in life cycle
 */
public class Activator extends AbstractSnmpActivator {
	private static Activator s_instance;

	/**
	 * @return the started instance, whose SNMP session the collectors and MetaData share
	 */
	public static Activator getInstance() {
		return s_instance;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		ThreadLogger.pushPrefix("Polaris.Rittal.Plugin");

		try {
			ThreadLogger.getLogger(this.getClass()).info("Rittal Plugin Activating");
			this.activateSnmp();
			// Set only after activateSnmp returns, so getInstance yields null before the first
			// successful start, and constructing MetaData depends on this.
			s_instance = this;
			ThreadLogger.getLogger(this.getClass())
					.info("Rittal Plugin Activated");
		} finally {
			// Popping in finally keeps the thread's prefix stack balanced even when activation
			// throws.
			ThreadLogger.popPrefix();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		ThreadLogger.pushPrefix("Polaris.Rittal.Plugin");

		try {
			ThreadLogger.getLogger(this.getClass()).info("Rittal Plugin Deactivating");
			this.deactivateSnmp();
			ThreadLogger.getLogger(this.getClass())
					.info("Rittal Plugin Deactivated");
		} finally {
			ThreadLogger.popPrefix();
		}
	}

}
