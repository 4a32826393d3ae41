package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host's meters of an inlet as a whole.
 */
public class InletMeters {
	private ActivePowerMeter activePowerMeter;

	public ActivePowerMeter getActivePowerMeter() {
		return activePowerMeter;
	}

	public void setActivePowerMeter(ActivePowerMeter activePowerMeter) {
		this.activePowerMeter = activePowerMeter;
	}
}
