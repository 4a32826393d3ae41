package com.cydavik.polaris.data.pdudescriptor.types;

/**
 * Stand-in for the host's phase types of a unit.
 */
public enum PhaseTypes {
	SINGLE_PHASE, THREE_PHASE
}
