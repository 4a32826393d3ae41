package com.cydavik.polaris.data.pdudescriptor;

import java.util.Date;

/**
 * Stand-in for the host's PDU descriptor: the unit, its inlets and its environmental probes.
 */
public class PduDescriptor {
	private Unit unit = new Unit();
	private Date pollTime;
	private Inlets inlets;
	private EnvironmentalProbes environmentalProbes;

	public Unit getUnit() {
		return unit;
	}

	public Date getPollTime() {
		return pollTime;
	}

	public void setPollTime(Date pollTime) {
		this.pollTime = pollTime;
	}

	public Inlets getInlets() {
		return inlets;
	}

	public void setInlets(Inlets inlets) {
		this.inlets = inlets;
	}

	public EnvironmentalProbes getEnvironmentalProbes() {
		return environmentalProbes;
	}

	public void setEnvironmentalProbes(EnvironmentalProbes environmentalProbes) {
		this.environmentalProbes = environmentalProbes;
	}
}
