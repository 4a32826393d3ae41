package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's list of an inlet's poles.
 */
public class InletPoles {
	private final List<InletPole> poles = new ArrayList<InletPole>();

	public void addPole(InletPole pole) {
		poles.add(pole);
	}

	/**
	 * @param index 0-based position in the list
	 */
	public InletPole getPole(int index) {
		return poles.get(index);
	}

	public int getPoleCount() {
		return poles.size();
	}
}
