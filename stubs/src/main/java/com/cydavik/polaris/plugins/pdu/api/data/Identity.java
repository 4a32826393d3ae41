package com.cydavik.polaris.plugins.pdu.api.data;

/**
 * Stand-in for the host's device identity: the handle of the PDU record and what the host knows
 * of its address and model.
 */
public class Identity {
	private final long pduHandle;
	private final String ipAddress;
	private final Integer proxyIndex;
	private final String modelName;

	public Identity(long pduHandle, String ipAddress, Integer proxyIndex, String modelName) {
		this.pduHandle = pduHandle;
		this.ipAddress = ipAddress;
		this.proxyIndex = proxyIndex;
		this.modelName = modelName;
	}

	public long getPduHandle() {
		return pduHandle;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public Integer getProxyIndex() {
		return proxyIndex;
	}

	public String getModelName() {
		return modelName;
	}

	@Override
	public String toString() {
		return "Identity[" + pduHandle + ", " + ipAddress + ":" + proxyIndex + "]";
	}
}
