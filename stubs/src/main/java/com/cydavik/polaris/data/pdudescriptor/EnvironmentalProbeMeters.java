package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host's meters of an environmental probe.
 */
public class EnvironmentalProbeMeters {
	private TemperatureMeter temperatureMeter;

	public TemperatureMeter getTemperatureMeter() {
		return temperatureMeter;
	}

	public void setTemperatureMeter(TemperatureMeter temperatureMeter) {
		this.temperatureMeter = temperatureMeter;
	}
}
