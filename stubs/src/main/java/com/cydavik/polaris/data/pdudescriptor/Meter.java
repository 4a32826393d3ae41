package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's base of its meters: availability, decimal digits and readings.
 */
public abstract class Meter {
	private boolean available;
	private int decimalDigits;
	private final List<ReadingValue> readingValues = new ArrayList<ReadingValue>();

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public int getDecimalDigits() {
		return decimalDigits;
	}

	public void setDecimalDigits(int decimalDigits) {
		this.decimalDigits = decimalDigits;
	}

	public void addReadingValues(ReadingValue readingValue) {
		readingValues.add(readingValue);
	}

	public List<ReadingValue> getReadingValues() {
		return readingValues;
	}
}
