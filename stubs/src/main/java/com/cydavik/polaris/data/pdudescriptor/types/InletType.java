package com.cydavik.polaris.data.pdudescriptor.types;

/**
 * Stand-in for the host's inlet types.
 */
public enum InletType {
	UNKNOWN
}
