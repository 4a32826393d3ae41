package com.cydavik.polaris.plugins.pdu.api.data;

/**
 * Stand-in for the host's credentials. For SNMPv1 the user name holds the community.
 */
public class Credentials {
	private final String userName;

	public Credentials(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
