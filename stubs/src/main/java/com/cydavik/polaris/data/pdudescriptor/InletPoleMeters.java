package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host's meters of one inlet pole.
 */
public class InletPoleMeters {
	private VoltageMeter voltageMeter;
	private CurrentMeter currentMeter;

	public VoltageMeter getVoltageMeter() {
		return voltageMeter;
	}

	public void setVoltageMeter(VoltageMeter voltageMeter) {
		this.voltageMeter = voltageMeter;
	}

	public CurrentMeter getCurrentMeter() {
		return currentMeter;
	}

	public void setCurrentMeter(CurrentMeter currentMeter) {
		this.currentMeter = currentMeter;
	}
}
