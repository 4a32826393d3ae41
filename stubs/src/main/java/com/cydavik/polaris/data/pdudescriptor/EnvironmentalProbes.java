package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's list of a unit's environmental probes.
 */
public class EnvironmentalProbes {
	private final List<EnvironmentalProbe> probes = new ArrayList<EnvironmentalProbe>();

	public void addEnvironmentalProbe(EnvironmentalProbe probe) {
		probes.add(probe);
	}

	public int getEnvironmentalProbeCount() {
		return probes.size();
	}

	public List<EnvironmentalProbe> getEnvironmentalProbes() {
		return probes;
	}
}
