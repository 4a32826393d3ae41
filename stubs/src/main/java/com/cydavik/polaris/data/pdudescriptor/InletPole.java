package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host's descriptor of one pole (phase) of an inlet.
 */
public class InletPole {
	private int ordinal;
	private InletPoleMeters meters;

	public int getOrdinal() {
		return ordinal;
	}

	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	public InletPoleMeters getMeters() {
		return meters;
	}

	public void setMeters(InletPoleMeters meters) {
		this.meters = meters;
	}
}
