package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's list of a unit's inlets.
 */
public class Inlets {
	private final List<Inlet> inlets = new ArrayList<Inlet>();

	public void addInlet(Inlet inlet) {
		inlets.add(inlet);
	}

	public int getInletCount() {
		return inlets.size();
	}

	public List<Inlet> getInlets() {
		return inlets;
	}
}
