package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host's single reading of a meter.
 */
public class ReadingValue {
	private double value;

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
