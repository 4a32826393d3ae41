package com.cydavik.polaris.data.pdudescriptor.utils;

import com.cydavik.polaris.data.pdudescriptor.ActivePowerMeter;
import com.cydavik.polaris.data.pdudescriptor.InletPole;

/**
 * Stand-in for the host's factory methods of descriptor parts.
 */
public class PduDescriptorHelper {
	public static ActivePowerMeter createActivePowerMeter() {
		return new ActivePowerMeter();
	}

	public static InletPole createInletPole(int ordinal) {
		InletPole pole = new InletPole();
		pole.setOrdinal(ordinal);
		return pole;
	}
}
