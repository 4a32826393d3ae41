package com.cydavik.polaris.plugins.pdu.api;

/**
 * Stand-in for the host's exception for a failed look-up in its store.
 */
public class PluginApiPersistenceException extends Exception {
	private static final long serialVersionUID = 1L;

	public PluginApiPersistenceException(String message) {
		super(message);
	}
}
