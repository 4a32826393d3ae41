package com.cydavik.polaris.data.pdudescriptor.types;

/**
 * Stand-in for the host's operational states of a unit.
 */
public enum OperationalStatusTypes {
	OK, UNKNOWN, NOAUTH, NOCONTACT, LOSTCOMM
}
