package com.cydavik.polaris.plugins.pdu.api;

/**
 * Stand-in for the host's exception for a failed plug-in action.
 */
public class PluginApiActionException extends Exception {
	private static final long serialVersionUID = 1L;

	public PluginApiActionException(String message) {
		super(message);
	}
}
